/*
 * Holds one media entry of a bulletin and parses it from JSON. Only the type string "image" is
 * accepted; any other type makes parse throw a JSONException naming that value. Type and url are
 * both required strings.
 */
package bulletin2

import app.util.android.getRequiredString
import app.util.JsonParser
import org.json.JSONException
import org.json.JSONObject

data class BulletinMedia(val type: MediaType, val url: String) {

    enum class MediaType {
        Image;

        companion object {
            fun fromValue(value: String?): MediaType? = if (value == "image") Image else null
        }
    }

    companion object : JsonParser<BulletinMedia> {

        override fun parse(jsonObject: JSONObject): BulletinMedia {
            val type = MediaType.fromValue(jsonObject.getRequiredString("type"))
                ?: throw JSONException("Unknown bulletin media type: ${jsonObject.getRequiredString("type")}")
            val url = jsonObject.getRequiredString("url")

            return BulletinMedia(type, url)
        }
    }
}
