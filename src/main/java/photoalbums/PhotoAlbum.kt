package photoalbums

import app.util.android.getOptionalJsonArray
import app.util.android.getRequiredString
import org.json.JSONObject

/**
 * One photo album of the photo albums list and the dashboard section.
 */
class PhotoAlbum(jsonObject: JSONObject) {
    val id: String = jsonObject.getRequiredString("id")
    val title: String = jsonObject.getRequiredString("title", "")
    val imageUrl: String = jsonObject.getRequiredString("imageUrl", "")
    val displayDate: String = jsonObject.getRequiredString("displayDate", "")
    /** The album's photo URLs, shown in the photo viewer. */
    val photos: List<String> = jsonObject.getOptionalJsonArray("photos")?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList()
}
