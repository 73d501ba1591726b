/*
 * Parses shop settings from JSON through a private parser behind the companion. useMemberCards
 * comes from the key "useCreo" and falls back to false.
 */
package app.config

import app.util.JsonParser
import app.util.android.getRequiredBoolean
import org.json.JSONObject

data class ShopConfig(
    val useMemberCards: Boolean = false
) {
    companion object : JsonParser<ShopConfig> by ShopConfigParser

    @Suppress("SpellCheckingInspection")
    private object ShopConfigParser : JsonParser<ShopConfig> {
        override fun parse(jsonObject: JSONObject) = ShopConfig(
            useMemberCards = jsonObject.getRequiredBoolean("useCreo", false)
        )
    }
}
