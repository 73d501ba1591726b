package news

import app.core.LikeableItem
import app.util.epochToOffsetDateTime
import app.util.android.getOptionalJsonArray
import app.util.android.getOptionalString
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredInt
import app.util.android.getRequiredLong
import app.util.android.getRequiredString
import app.util.android.getString
import app.util.mapObjectList
import org.json.JSONObject
import picker.GenderOption
import java.time.OffsetDateTime

class NewsItem(jsonObject: JSONObject) : LikeableItem, GenderOption {
    override val id = getString(jsonObject, "id")
    override val title = getString(jsonObject, "title")
    private val timestamp = getRequiredLong(jsonObject, "date")
    private val date: OffsetDateTime = epochToOffsetDateTime(timestamp)
    val text = getRequiredString(jsonObject, "text", "")
    val displayDate = getRequiredString(jsonObject, "displayDate", "")
    val youtubeCode = getOptionalString(jsonObject,"youtubeCode")
    /**
     * Without a "media" array, a lone "imageUrl" becomes one image. The list is empty if both are
     * absent.
     */
    val media = jsonObject.getOptionalJsonArray("media")?.mapObjectList(MediaItem)
        ?: listOfNotNull(getOptionalString(jsonObject, "imageUrl")?.let { MediaItem(MediaItem.Type.Image, it) })

    var likeCount = getRequiredInt(jsonObject, "likeCount", 0)
    var commentCount = getRequiredInt(jsonObject, "commentCount", 0)
    var liked = getRequiredBoolean(jsonObject, "liked", false)

    override fun isLikedState() = liked

    /**
     * Relative path built from the item id, e.g. "news/42/comments".
     */
    override fun getCommentsUrl(): String {
        return "news/$id/comments"
    }

    override fun getLikesUrl(): String {
        return "news/$id/likes"
    }

    /**
     * A null code and an empty code both count as having none.
     */
    fun hasYoutubeCode() = !youtubeCode.isNullOrEmpty()
    fun getImages() = media.filter { it.type == MediaItem.Type.Image }
    /**
     * Null when the item has no image media.
     */
    override fun getImageUrl() = getImages().firstOrNull()?.url
}
