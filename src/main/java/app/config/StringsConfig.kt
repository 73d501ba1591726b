/*
 * Holds optional page titles and instruction texts read from JSON, where a null field means no
 * configured text. parse reads each property from the key of the same name through
 * readNonEmptyString. Every field therefore follows the same rule, which treats an empty string
 * like an absent value.
 */
package app.config

import app.util.android.getOptionalString
import org.json.JSONObject

data class StringsConfig(
    val dashboardTitle: String? = null,
    val newsPageTitle: String? = null,
    val bulletinPageTitle: String? = null,
    val calendarPageTitle: String? = null,
    val photoAlbumsPageTitle: String? = null,
    val ixvarioPageTitle: String? = null,
    val profilePageTitle: String? = null,
    val morePageTitle: String? = null,
    val searchPageTitle: String? = null,
    val mapPageTitle: String? = null,
    val careersPageTitle: String? = null,
    val dealsPageTitle: String? = null,
    val shopPageTitle: String? = null,
    val shop2PageTitle: String? = null,
    val shopInstructionsText: String? = null,
    val shop2InstructionsText: String? = null,
    val suspensionsPageTitle: String? = null,
    val memberCardsAddInstructionsText: String? = null,
) {
    companion object {
        /**
         * Each key is read on its own, so one missing or empty entry only nulls its own field. For
         * example, {"newsPageTitle": "", "mapPageTitle": "Map"} gives newsPageTitle = null and
         * mapPageTitle = "Map", and each remaining field depends only on its own key.
         */
        fun parse(jsonObject: JSONObject) = StringsConfig(
            dashboardTitle = jsonObject.readNonEmptyString("dashboardTitle"),
            newsPageTitle = jsonObject.readNonEmptyString("newsPageTitle"),
            bulletinPageTitle = jsonObject.readNonEmptyString("bulletinPageTitle"),
            calendarPageTitle = jsonObject.readNonEmptyString("calendarPageTitle"),
            photoAlbumsPageTitle = jsonObject.readNonEmptyString("photoAlbumsPageTitle"),
            ixvarioPageTitle = jsonObject.readNonEmptyString("ixvarioPageTitle"),
            profilePageTitle = jsonObject.readNonEmptyString("profilePageTitle"),
            morePageTitle = jsonObject.readNonEmptyString("morePageTitle"),
            searchPageTitle = jsonObject.readNonEmptyString("searchPageTitle"),
            mapPageTitle = jsonObject.readNonEmptyString("mapPageTitle"),
            careersPageTitle = jsonObject.readNonEmptyString("careersPageTitle"),
            dealsPageTitle = jsonObject.readNonEmptyString("dealsPageTitle"),
            shopPageTitle = jsonObject.readNonEmptyString("shopPageTitle"),
            shop2PageTitle = jsonObject.readNonEmptyString("shop2PageTitle"),
            shopInstructionsText = jsonObject.readNonEmptyString("shopInstructionsText"),
            shop2InstructionsText = jsonObject.readNonEmptyString("shop2InstructionsText"),
            suspensionsPageTitle = jsonObject.readNonEmptyString("suspensionsPageTitle"),
            memberCardsAddInstructionsText = jsonObject.readNonEmptyString("memberCardsAddInstructionsText")
        )

        /**
         * Folds two cases into null: getOptionalString returning null, and a present but empty
         * string. Whitespace such as " " is not empty, so it is kept as is.
         */
        private fun JSONObject.readNonEmptyString(key: String): String? =
            getOptionalString(key)?.takeIf { it.isNotEmpty() }
    }
}
