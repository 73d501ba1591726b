/*
 * Builds a notification's fields from either a JSON object or a Firebase RemoteMessage's data map,
 * and carries them between components as a Parcelable intent extra. Both factories go through one
 * lookup in which a null result becomes an empty string, and unreadNumber becomes an Int via
 * toIntOrNull, so "3" gives 3 while "abc" or a missing key gives 0. The parcel methods must keep
 * the same field order: nine strings, then the unread count. The type string picks the
 * notification channel.
 */
package nl.fentevex.base.notifications

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import app.util.android.getOptionalString

/**
 * Container for a notification from a Firebase push.
 */
class NotificationMessage(val title: String, val message: String, val type: String,
                          val itemType: String, val itemId: String,
                          private val commentId: String, private val houseId: String,
                          val senderId: String, val userId: String,
                          val unreadCount: Int) : Parcelable
{
    /**
     * Determines the notification channel. Unknown types will fall back to its default (the general channel).
     */
    val channelId get() = when (type)
    {
        "postCommented" -> "post_commented_channel_id"
        "postLiked" -> "post_liked_channel_id"
        "commentMention" -> "commented_mention_channel_id"
        "congratulationReceived" -> "congratulation_channel_id"
        "userBirthday" -> "user_birthday_channel_id"
        "chugReceived" -> "chug_channel_id"
        else -> "general_channel_id"
    }

    // datingNewMatch has no entry in channelId's mapping, so these messages still use the general
    // channel.
    val isDatingMatch get() = type in listOf("datingNewMatch")

    /* parcelable interface */

    override fun describeContents() = 0

    // Compares all ten constructor values, including the private commentId and houseId; any field
    // added here must also be added to hashCode so equal messages hash alike.
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other !is NotificationMessage) return false
        if (title != other.title) return false
        if (message != other.message) return false
        if (type != other.type) return false
        if (itemType != other.itemType) return false
        if (itemId != other.itemId) return false
        if (commentId != other.commentId) return false
        if (houseId != other.houseId) return false
        if (senderId != other.senderId) return false
        if (userId != other.userId) return false
        if (unreadCount != other.unreadCount) return false
        return true
    }

    override fun hashCode(): Int
    {
        // Folds each field in with the usual 31 multiplier, in the same order that equals checks
        // them.
        var result = title.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + itemType.hashCode()
        result = 31 * result + itemId.hashCode()
        result = 31 * result + commentId.hashCode()
        result = 31 * result + houseId.hashCode()
        result = 31 * result + senderId.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + unreadCount.hashCode()

        return result
    }

    // Includes every field, so logging a message prints its full content.
    override fun toString() = "FirebaseMessage(title=$title, message=$message, type=$type, itemType=$itemType, itemId=$itemId, commentId=$commentId, houseId=$houseId, senderId=$senderId, userId=$userId, unreadCount=$unreadCount)"

    override fun writeToParcel(out: Parcel, flags: Int) = with(out)
    {
        // This write order is the exact order createFromParcel reads back; reordering either side
        // shifts every field.
        writeString(title)
        writeString(message)
        writeString(type)
        writeString(itemType)
        writeString(itemId)
        writeString(commentId)
        writeString(houseId)
        writeString(senderId)
        writeString(userId)
        writeInt(unreadCount)
    }

    /* companions */

    companion object
    {
        // JvmField exposes CREATOR as a static field, which is where the Parcelable mechanism
        // looks for a message's creator.
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationMessage> = MessageCreator()

        /* json parsing */

        private fun createFromLookup(lookup: (String) -> String?) =
                NotificationMessage(
                        lookup("title") ?: "",
                        lookup("message") ?: "",
                        lookup("type") ?: "",
                        lookup("itemType") ?: "",
                        lookup("itemId") ?: "",
                        lookup("commentId") ?: "",
                        lookup("houseId") ?: "",
                        lookup("senderId") ?: "",
                        lookup("userId") ?: "",
                        (lookup("unreadNumber") ?: "").toIntOrNull() ?: 0
                )

        fun fromJson(jsonObject: JSONObject) = createFromLookup(jsonObject::getOptionalString)

        // RemoteMessage.data is a string map, so an absent key yields null and becomes an empty
        // string or a zero count.
        fun fromRemoteMessage(remoteMessage: RemoteMessage) =
                createFromLookup { remoteMessage.data[it] }
    }

    class MessageCreator : Parcelable.Creator<NotificationMessage>
    {
        /**
         * The non-null assertions hold because writeToParcel only writes non-null strings; a
         * parcel with fewer than nine strings would throw here.
         */
        override fun createFromParcel(parcel: Parcel) =
                NotificationMessage(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                        parcel.readInt())

        override fun newArray(size: Int) = arrayOfNulls<NotificationMessage>(size)
    }
}
