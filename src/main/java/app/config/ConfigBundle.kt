/*
 * Splits the top-level config JSON into a general section and three group sections named members,
 * alumni and lustrum. Any section whose key yields no object falls back to a default-constructed
 * GeneralConfig or GroupConfig, so an empty object {} gives a bundle made entirely of defaults.
 */
package app.config

import app.util.android.getOptionalJsonObject
import org.json.JSONObject

class ConfigBundle(
    val general: GeneralConfig = GeneralConfig(),
    val members: GroupConfig = GroupConfig(),
    val alumni: GroupConfig = GroupConfig(),
    val lustrum: GroupConfig = GroupConfig(),
) {
    companion object {
        fun fromJson(jsonObject: JSONObject): ConfigBundle {
            return ConfigBundle(
                general = jsonObject.getOptionalJsonObject("general")?.let { generalJson -> GeneralConfig.fromJson(generalJson) }
                    ?: GeneralConfig(),
                members = jsonObject.getOptionalJsonObject("members")?.let { groupJson -> GroupConfig.fromJson(groupJson) }
                    ?: GroupConfig(),
                alumni = jsonObject.getOptionalJsonObject("alumni")?.let { groupJson -> GroupConfig.fromJson(groupJson) }
                    ?: GroupConfig(),
                lustrum = jsonObject.getOptionalJsonObject("lustrum")?.let { groupJson -> GroupConfig.fromJson(groupJson) }
                    ?: GroupConfig(),
            )
        }
    }
}
