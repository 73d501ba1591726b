package photoalbums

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
}
