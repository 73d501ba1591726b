package nl.fentevex.base.notifications

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import channels.NotificationChannels
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.core.AppConfig
import app.navigation.MainScreen
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import app.util.removeFirebasePushToken
import app.util.appUserRegistered
import app.util.saveFirebasePushToken
import app.util.notificationsUnreadCount
import app.startup.AppUserRegistration
import app.util.android.AppLogger
import app.util.android.getPreferences

class ZMFirebaseMessagingService : FirebaseMessagingService()
{
    companion object
    {
        // Each PendingIntent gets its own request code. With FLAG_UPDATE_CURRENT, a shared code
        // would overwrite the extras of earlier notifications with the newest message.
        private val notificationIdCounter = AtomicInteger(1)
    }

    /**
     * Called when notification was received from Firebase server.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage)
    {
        // ensure notification channels
        applicationContext.let(NotificationChannels::create)

        // read message
        val firebaseMessage = NotificationMessage.fromRemoteMessage(remoteMessage)
        // The unread count is updated even when there is no text to show; a missing unreadNumber
        // stores 0.
        getPreferences().notificationsUnreadCount = firebaseMessage.unreadCount
        MainScreen.setUnreadCount(firebaseMessage.unreadCount)
        AppLogger.log("New firebase message: $firebaseMessage")
        if (firebaseMessage.message.isEmpty()) return

        // make intent that opens the main activity with the notification
        val intent = Intent(this, AppConfig.instance.mainActivityClass)
        intent.putExtra("notification", firebaseMessage)
        val pendingIntent = PendingIntent.getActivity(this, notificationIdCounter.getAndIncrement(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // create and show notification to the user
        val builder = NotificationChannels.buildNotification(this, firebaseMessage.channelId,
                firebaseMessage.title, firebaseMessage.message)
        builder.setContentIntent(pendingIntent)

        // only show notifications with permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            // Notifications are keyed by tag and id. With the fixed id 999, the random tag below
            // keeps each one separate.
            return

        // unique tag so notifications don't replace each other
        val uniqueValue = UUID.randomUUID().toString()

        // push the message to the device
        NotificationManagerCompat.from(this).notify(uniqueValue, 999, builder.build())
    }

    /**
     * Called when the firebase push registration id has changed.
     */
    override fun onNewToken(newToken: String)
    {
        // debug event
        AppLogger.log("new firebase token: $newToken")

        // clear any old token
        getPreferences().removeFirebasePushToken()

        // save the token registration if registered
        if (getPreferences().appUserRegistered)
            // The old token was cleared above, so if registration does not store the new one, the
            // mismatch makes onStart retry.
            AppUserRegistration({ getPreferences().saveFirebasePushToken(newToken) }, {})
    }
}
