package stubs

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * The host's part for Firebase Cloud Messaging, whose server can't be had: it finds the app's
 * messaging service through the manifest (the MESSAGING_EVENT action), hands it a RemoteMessage
 * with the push's data as FCM would, and taps the system notification the service posted.
 */
object Fcm {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Delivers a data message to the app's messaging service. */
    fun deliver(data: Map<String, String>) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName)
        val name = context.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<FirebaseMessagingService>
        val service = Robolectric.buildService(type).create().get()
        service.onMessageReceived(RemoteMessage.Builder("fentevex@fcm.googleapis.com").setData(data).build())
    }

    /** The notifications the app has posted, oldest first. */
    fun notifications(): List<Notification> =
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Taps [notification]: its content intent starts the app's activity, as the system does from
     * the notification shade. Returns the started activity's controller (destroy it when done).
     */
    fun tap(notification: Notification): ActivityController<Activity> {
        val intent = Intent(shadowOf(notification.contentIntent).savedIntent)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup()
    }
}
