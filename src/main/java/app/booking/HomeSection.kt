package app.booking

import app.util.android.getOptionalJsonArray
import app.util.android.getOptionalString
import app.util.android.getRequiredString
import app.util.mapObjectList
import org.json.JSONObject

class HomeSection(jsonObject: JSONObject) {

    private val id = getRequiredString(jsonObject, "id")
    val title = getRequiredString(jsonObject, "title")
    val text = getRequiredString(jsonObject, "text", "")
    val imageUrl = getOptionalString(jsonObject, "imageUrl")
    /**
     * A missing "activities" array gives an empty list, so this property is never null.
     */
    val activities = getOptionalJsonArray(jsonObject, "activities")
        ?.let { array -> mapObjectList(array) { json -> ActivityItem(json) } }
        ?: listOf()
    /**
     * Rooms here are parsed as ActivityDetail, not ActivityItem, and also default to an empty
     * list.
     */
    val rooms =  getOptionalJsonArray(jsonObject, "rooms")
            ?.let { array -> mapObjectList(array) { json -> ActivityDetail(json) } }
            ?: listOf()
}
