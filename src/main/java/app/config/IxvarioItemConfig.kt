/*
 * Holds feature flags, an info text and an image limit for the item section, built from a JSON
 * object. Callers go through the companion, which delegates JsonParser to the private parser
 * object. That object reads four keys, each named like its property, and passes them straight into
 * the constructor.
 */
package app.config

import app.util.JsonParser
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredInt
import app.util.android.getRequiredString
import org.json.JSONObject

class IxvarioItemConfig(
    val manageIxvarioItemUsersEnabled: Boolean = false,
    val ixvarioItemUserChangeRequestsEnabled: Boolean = false,
    val ixvarioItemGroupAdminInfoText: String = "",
    val newsMaxNumberOfImages: Int = 1,
) {
    /**
     * Callers parse through the companion, as IxvarioItemConfig.parse(json), which forwards to the
     * private parser object.
     */
    companion object : JsonParser<IxvarioItemConfig> by IxvarioItemConfigParser

    @Suppress("SpellCheckingInspection")
    private object IxvarioItemConfigParser : JsonParser<IxvarioItemConfig> {
        /**
         * The fallback passed for each key matches the constructor default. For example,
         * newsMaxNumberOfImages falls back to 1, the same value a no-argument IxvarioItemConfig()
         * holds.
         */
        override fun parse(jsonObject: JSONObject): IxvarioItemConfig {
            return IxvarioItemConfig(
                manageIxvarioItemUsersEnabled = jsonObject.getRequiredBoolean(
                    name = "manageIxvarioItemUsersEnabled",
                    defValue = false,
                ),
                ixvarioItemUserChangeRequestsEnabled = jsonObject.getRequiredBoolean(
                    name = "ixvarioItemUserChangeRequestsEnabled",
                    defValue = false,
                ),
                ixvarioItemGroupAdminInfoText = jsonObject.getRequiredString(
                    name = "ixvarioItemGroupAdminInfoText",
                    defValue = "",
                ),
                newsMaxNumberOfImages = jsonObject.getRequiredInt(
                    name = "newsMaxNumberOfImages",
                    defValue = 1,
                ),
            )
        }
    }
}
