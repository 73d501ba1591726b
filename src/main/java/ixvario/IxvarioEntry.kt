/*
 * Parses one list entry from JSON into a title, an optional image, an optional singleItemId and an
 * ItemType. IxvarioScreen uses the type and singleItemId to decide where a click on the entry
 * navigates.
 */
package ixvario

import app.config.ItemType
import app.core.AppConfig
import app.util.android.getOptionalString
import app.util.android.getRequiredString
import org.json.JSONException
import org.json.JSONObject

public class IxvarioEntry(jsonObject: JSONObject) {

    private val id: String
    val title: String
    val imageUrl: String?
    val singleItemId: String?
    val type: ItemType


    init {
        id = jsonObject.getRequiredString("id")
        title = jsonObject.getRequiredString("title")
        imageUrl = jsonObject.getOptionalString("imageUrl")
        singleItemId = jsonObject.getOptionalString("singleItemId")

        val strType = jsonObject
                .getRequiredString("type")
                .lowercase()

        // An unknown type aborts parsing, and the message names the lowercased value that failed.
        type = AppConfig.partSettings
                .almanaks[strType]
                ?: throw JSONException("Unknown ixvario type: $strType")
    }

}
