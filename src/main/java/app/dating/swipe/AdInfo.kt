package app.dating.swipe

import app.util.JsonParser
import app.util.android.getRequiredDouble
import app.util.android.getRequiredString
import org.json.JSONObject

/**
 * An ad shown between dating profiles: [id] is the ad's link (its "url"), opened in a Custom Tab;
 * the image keeps its own proportions ([aspectRatio] = width / height).
 */
data class AdInfo(
    val id: String,
    val imageUrl: String,
    val aspectRatio: Float
) {
    companion object : JsonParser<AdInfo> {
        override fun parse(jsonObject: JSONObject): AdInfo {
            return AdInfo(
                id = jsonObject.getRequiredString("url"),
                imageUrl = jsonObject.getRequiredString("image"),
                aspectRatio = (jsonObject.getRequiredDouble("width") / jsonObject.getRequiredDouble("height")).toFloat()
            )
        }
    }
}
