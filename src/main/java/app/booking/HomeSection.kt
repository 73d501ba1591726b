/*
 * Models a section parsed from JSON: a title, text, an optional image and two nested lists.
 * Activities become lightweight ActivityItem objects, while rooms become full ActivityDetail
 * objects with images and descriptions.
 */
package app.booking

import app.util.android.getOptionalJsonArray
import app.util.android.getOptionalString
import app.util.android.getRequiredString
import app.util.mapObjectList
import org.json.JSONObject

class HomeSection(jsonObject: JSONObject) {

    private val id = jsonObject.getRequiredString("id")
    val title = jsonObject.getRequiredString("title")
    val text = jsonObject.getRequiredString("text", "")
    /**
     * Unlike text, imageUrl is read as optional and can be null.
     */
    val imageUrl = jsonObject.getOptionalString("imageUrl")
    val activities = jsonObject.getOptionalJsonArray("activities")
        ?.let { array -> array.mapObjectList { json -> ActivityItem(json) } }
        ?: listOf()
    val rooms =  jsonObject.getOptionalJsonArray("rooms")
            ?.let { array -> array.mapObjectList { json -> ActivityDetail(json) } }
            ?: listOf()
}
