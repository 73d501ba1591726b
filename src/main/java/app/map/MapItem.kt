package app.map

import app.util.android.getOptionalString
import app.util.android.getRequiredString
import org.json.JSONObject

/**
 * One entry of the "map" list; imageUrl may be null.
 */
class MapItem(jsonObject: JSONObject) {
    private val id = getOptionalString(jsonObject, "id")
    val title = getRequiredString(jsonObject, "title", "")
    val imageUrl: String? = getOptionalString(jsonObject, "imageUrl")
}
