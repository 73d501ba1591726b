package app.config

import app.util.android.getOptionalString
import org.json.JSONObject

data class BottomBarItem(
    val title: String?,
    val type: ItemType,
) {
    companion object {
        /**
         * The title is optional, and ItemType.fromJson reads the type from the same object.
         */
        fun fromJson(jsonObject: JSONObject): BottomBarItem {
            val itemType = ItemType.fromJson(jsonObject)
            val title = jsonObject.getOptionalString("title")

            return BottomBarItem(title, itemType)
        }
    }
}
