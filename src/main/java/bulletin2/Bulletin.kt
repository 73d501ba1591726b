package bulletin2

import ixvario.Ixvario
import app.content.Member
import app.core.LikeCommentItem
import app.util.android.getOptionalJsonArray
import app.util.android.getOptionalJsonObject
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredInt
import app.util.android.getRequiredJsonObject
import app.util.android.getRequiredLong
import app.util.android.getRequiredString
import app.util.epochToOffsetDateTime
import app.util.parseObject
import app.util.parseObjectList
import java.time.OffsetDateTime
import org.json.JSONException
import org.json.JSONObject

class Bulletin(jsonObject: JSONObject) : LikeCommentItem {

    /**
     * Built in a getter, so it can use bulletinId even though that property is declared below; a
     * stored initializer here would run before bulletinId is set.
     */
    override val commentsUrl: String
        get() = "bulletin/$bulletinId/comments"
    override val likesUrl: String
        get() = "bulletin/$bulletinId/likes"


    val bulletinId: String = jsonObject.getRequiredString("id")

    val title: String = jsonObject.getRequiredString("title")

    private val createdAt: Long = jsonObject.getRequiredLong("createdAt")


    /**
     * Kotlin runs initializers in declaration order, so this must stay below createdAt or it would
     * convert an unset value.
     */
    val createdDateTime: OffsetDateTime = epochToOffsetDateTime(createdAt)

    val description: String = jsonObject.getRequiredString("description", "")

    val createdAtDisplay: String = jsonObject.getRequiredString("createdAtDisplay", "")

    /**
     * A missing "media" array gives an empty list rather than null.
     */
    private val media: List<BulletinMedia> = jsonObject.getOptionalJsonArray("media")
        ?.parseObjectList(BulletinMedia)
        .orEmpty()

    override var liked: Boolean = jsonObject.getRequiredBoolean("liked", false)



    var likeCount: Int = jsonObject.getRequiredInt("likeCount", 0)

    var commentCount: Int = jsonObject.getRequiredInt("commentCount", 0)

    var category: BulletinCategory = BulletinCategory(jsonObject.getRequiredJsonObject("category"))
        private set

    val canDelete: Boolean = jsonObject.getRequiredBoolean("canDelete", false)

    /**
     * The type comes from the outer "ownerType" key, not from inside the "owner" object. A missing
     * owner object, or a null from create, throws here and aborts construction. For example,
     * ownerType "group" matches no OwnerType, so create returns null and this throws "owner not
     * found".
     */
    var owner: Owner = jsonObject.getOptionalJsonObject("owner")?.let { json ->
        Owner.create(jsonObject.getRequiredString("ownerType", ""), json)
    } ?: throw JSONException("owner not found")
        private set

    val user: Member? = jsonObject.getOptionalJsonObject("user")?.parseObject(Member) as Member?


    val images: List<BulletinMedia>
        get() = media.filter { medium -> medium.type == BulletinMedia.MediaType.Image }

    /**
     * Null when media holds no Image entries.
     */
    val firstImageUrl: String?
        get() = images.firstOrNull()?.url

    /**
     * Owner is sealed, so this when covers every case without an else branch.
     */
    val ownerName: String?
        get() = when (val it = owner) {
            is UserOwner -> it.user.fullName
            is IxvarioOwner -> it.ixvario.title
        }

    val ownerSlug: String?
        get() = when (val it = owner) {
            is UserOwner -> it.user.imageUrl
            is IxvarioOwner -> it.ixvario.imageUrl
        }


    sealed class Owner(private val type: OwnerType) {

        companion object {

            // Returns null when the owner type is unknown or the owner JSON can't be parsed.
            fun create(ownerTypeString: String, jsonObject: JSONObject): Owner? {
                // Matching is exact and case-sensitive, so "USER" does not match "user" and gives
                // null.
                val ownerType = OwnerType.values().find { it.value == ownerTypeString } ?: return null
                return try {
                    when (ownerType) {
                        OwnerType.USER -> UserOwner(ownerType, jsonObject)
                        OwnerType.IXVARIO -> IxvarioOwner(ownerType, jsonObject)
                    }
                } catch (e: JSONException) {
                    null
                }

            }

        }



    }


    class UserOwner(type: OwnerType, jsonObject: JSONObject) : Owner(type) {
        val user = Member(jsonObject)
    }

    class IxvarioOwner(type: OwnerType, jsonObject: JSONObject) : Owner(type) {
        val ixvario = Ixvario.factory(jsonObject)
    }
    enum class OwnerType(val value: String) {
        USER("user"),
        IXVARIO("ixvario");
    }

}
