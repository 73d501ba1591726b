/*
 * Registers the app's notification channels with the system and builds notifications for one of
 * them. Each entry pairs a channel id with the string resource shown to the user as the channel's
 * name. On Android 8 and later a notification is only shown on a channel that exists, so create
 * has to run before the first notification is posted.
 */
package channels

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import app.R
import app.resources.Strings

/**
 * The app's notification channels, one per kind of push (see NotificationMessage.channelId).
 */
object NotificationChannels {
    private val channels = listOf(
        "general_channel_id" to Strings.notification_channel_general,
        "post_commented_channel_id" to Strings.notification_channel_post_commented,
        "post_liked_channel_id" to Strings.notification_channel_post_liked,
        "commented_mention_channel_id" to Strings.notification_channel_comment_mention,
        "congratulation_channel_id" to Strings.notification_channel_congratulation,
        "user_birthday_channel_id" to Strings.notification_channel_user_birthday,
        "chug_channel_id" to Strings.notification_channel_chug,
    )

    fun create(context: Context) {
        // Channels exist only from Android 8 (API 26); older versions ignore the channel id, so
        // nothing is registered there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java)
        // Creating a channel whose id already exists adds no second channel; the system keeps it
        // and only updates its name, so this can run on every start.
        channels.forEach { (id, name) ->
            manager!!.createNotificationChannel(NotificationChannel(id, context.getString(name), NotificationManager.IMPORTANCE_DEFAULT))
        }
    }

    /**
     * BigTextStyle lets the expanded notification show the whole message where the content text
     * alone is cut to one line, and auto-cancel removes it when tapped; the caller still posts the
     * builder.
     */
    fun buildNotification(context: Context, channelId: String, title: String, message: String): NotificationCompat.Builder =
        NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setAutoCancel(true)
}
