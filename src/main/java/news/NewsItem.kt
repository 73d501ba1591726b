/*
 * Parses one news item from a JSON object and exposes its fields plus like and comment URLs built
 * from its id. Media comes from the media array; if that array is missing, it comes from a single
 * imageUrl wrapped as an Image entry, or else is an empty list. Like count, comment count and
 * liked state are mutable.
 */
package news

import app.core.LikeCommentItem
import app.util.epochToOffsetDateTime
import app.util.android.getOptionalJsonArray
import app.util.android.getOptionalString
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredInt
import app.util.android.getRequiredLong
import app.util.android.getRequiredString
import app.util.parseObjectList
import org.json.JSONObject
import picker.GenderOption
import java.time.OffsetDateTime

class NewsItem(jsonObject: JSONObject) : LikeCommentItem, GenderOption {
    override val id = jsonObject.getRequiredString("id")
    override val title = jsonObject.getRequiredString("title")
    private val timestamp = jsonObject.getRequiredLong("date")
    private val date: OffsetDateTime = epochToOffsetDateTime(timestamp)
    val text = jsonObject.getRequiredString("text", "")
    val displayDate = jsonObject.getRequiredString("displayDate", "")
    val youtubeCode = jsonObject.getOptionalString("youtubeCode")
    val media = jsonObject.getOptionalJsonArray("media")?.parseObjectList(MediaItem)
        ?: listOfNotNull(jsonObject.getOptionalString("imageUrl")?.let { MediaItem(MediaItem.Type.Image, it) })

    var likeCount = jsonObject.getRequiredInt("likeCount", 0)
    var commentCount = jsonObject.getRequiredInt("commentCount", 0)
    override var liked = jsonObject.getRequiredBoolean("liked", false)

    fun isLikedState() = liked

    /**
     * For id 42 this gives news/42/comments; likesUrl follows the same pattern.
     */
    override val commentsUrl: String
        get() = "news/$id/comments"

    override val likesUrl: String
        get() = "news/$id/likes"

    /**
     * False for both a missing and an empty code.
     */
    fun hasYoutubeCode() = !youtubeCode.isNullOrEmpty()
    fun getImages() = media.filter { it.type == MediaItem.Type.Image }
    /**
     * Null when no media entry is an Image.
     */
    fun getImageUrl() = getImages().firstOrNull()?.url
}
