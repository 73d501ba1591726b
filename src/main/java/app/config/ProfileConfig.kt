/*
 * Parses profile settings from JSON into immutable data classes, including an optional top section
 * with a titled list of options. ProfileConfig.parse reads the flat fields with fallbacks, then
 * hands the "topSection" object to TopSectionConfig.parse. That method maps each array entry
 * through Option.parse, and TopSectionHandler.instance picks each option's type. A JSONException
 * raised anywhere in this nested chain is caught at the top level, so a broken top section leaves
 * topSection null instead of failing the whole profile config.
 */
package app.config

import app.util.android.getRequiredBoolean
import app.util.android.getRequiredJsonArray
import app.util.android.getRequiredJsonObject
import app.util.android.getRequiredString
import app.util.mapObjectList
import app.personal.TopSectionHandler
import org.json.JSONException
import org.json.JSONObject

data class ProfileConfig(
    val editGroupsContactEmail: String = "",
    val unblockMemberCardEmail: String = "",
    val showPopupManageProfileData: Boolean = false,
    val showDeleteAccountButton: Boolean = false,
    val topSection: TopSectionConfig? = null
) {
    companion object {
        fun parse(jsonObject: JSONObject) = ProfileConfig(
            editGroupsContactEmail = jsonObject.getRequiredString("editGroupsContactEmail", ""),
            unblockMemberCardEmail = jsonObject.getRequiredString("unblockMemberCardEmail", ""),
            showPopupManageProfileData = jsonObject.getRequiredBoolean(
                "showPopupManageProfileData",
                false
            ),
            showDeleteAccountButton = jsonObject.getRequiredBoolean(
                "showDeleteAccountButton",
                false
            ),
            topSection = try {
                 // Catching here means an empty options array, which TopSectionConfig.parse
                 // rejects with a JSONException, yields topSection = null while the other four
                 // fields are kept.
                 TopSectionConfig.parse(jsonObject = jsonObject.getRequiredJsonObject("topSection"))
            } catch (_: JSONException) { null }
        )
    }

    data class TopSectionConfig(
        val title: String,
        val options: List<Option>
    ) {
        companion object {
            /**
             * Throws when options maps to an empty list. For example, "options": [] gives an empty
             * list, takeIf returns null and the elvis throws.
             */
            @Throws(JSONException::class)
            fun parse(jsonObject: JSONObject) = TopSectionConfig(
                title = jsonObject.getRequiredString("title", ""),
                options = jsonObject
                    .getRequiredJsonArray("options")
                    .mapObjectList { Option.parse(jsonObject = it) }
                    .takeIf { it.isNotEmpty() }
                    ?: throw JSONException("TopSectionConfig options cannot be empty")
            )
        }

        data class Option(
            val title: String,
            val type: TopSectionOptionType
        ) {
            companion object {
                fun parse(jsonObject: JSONObject) = Option(
                    title = jsonObject.getRequiredString("title", ""),
                    type = TopSectionHandler.instance.parseOption(jsonObject = jsonObject)
                )
            }

            sealed interface TopSectionOptionType {
                object Default : TopSectionOptionType
                object CreoCard : TopSectionOptionType
                data class Url(
                    val url: String
                ) : TopSectionOptionType
            }
        }
    }
}
