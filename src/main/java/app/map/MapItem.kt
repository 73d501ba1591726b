/*
 * Reads one map entry from a JSON object at construction: a title, an optional image URL and a
 * private id.
 */
package app.map

import app.util.android.getOptionalString
import app.util.android.getRequiredString
import org.json.JSONObject

class MapItem(jsonObject: JSONObject) {
    private val id = jsonObject.getOptionalString("id")
    val title = jsonObject.getRequiredString("title", "")
    val imageUrl: String? = jsonObject.getOptionalString("imageUrl")
}
