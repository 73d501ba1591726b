/*
 * Turns one JSON media entry into a MediaItem: the companion parser reads the required type and
 * url, and any type other than "image" ends in a JSONException that names it.
 */
package news

import app.util.JsonParser
import app.util.android.getRequiredString
import org.json.JSONException
import org.json.JSONObject

/**
 * One entry of a news item's "media" array, e.g. {"type": "image", "url": "..."}.
 */
data class MediaItem(val type: Type, val url: String) {

    enum class Type {
        Image;

        companion object {
            /**
             * This is an exact, case-sensitive match, so null or any other string gives null.
             */
            fun fromValue(value: String?): Type? = if (value == "image") Image else null
        }
    }

    companion object : JsonParser<MediaItem> {

        override fun parse(jsonObject: JSONObject): MediaItem {
            val type = Type.fromValue(jsonObject.getRequiredString("type"))
                ?: throw JSONException("Unknown news media type: ${jsonObject.getRequiredString("type")}")
            return MediaItem(type, jsonObject.getRequiredString("url"))
        }
    }
}
