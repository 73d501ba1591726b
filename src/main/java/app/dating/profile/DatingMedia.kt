/*
 * Describes one image media item of a profile; the companion parser accepts only JSON of type
 * "image", narrowing its double width and height to Float.
 */
package app.dating.profile

import app.util.android.getRequiredDouble
import app.util.android.getRequiredString
import app.util.JsonParser
import org.json.JSONException
import org.json.JSONObject

data class DatingMedia(
    val url: String,
    val width: Float,
    val height: Float
) {
    /**
     * Computed once at construction: 1080 by 720 gives 1.5; a zero height yields Infinity, or NaN
     * if width is zero too.
     */
    val aspectRatio = width / height

    companion object : JsonParser<DatingMedia> {
        override fun parse(jsonObject: JSONObject): DatingMedia {
            val type = jsonObject.getRequiredString("type")
            return when (type) {
                "image" -> DatingMedia(
                    url = jsonObject.getRequiredString("url"),
                    width = jsonObject.getRequiredDouble("width").toFloat(),
                    height = jsonObject.getRequiredDouble("height").toFloat()
                )
                else -> throw JSONException("Unknown dating media type: $type")
            }
        }
    }
}
