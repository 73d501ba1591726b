/*
 * Parses one notification from JSON into display fields and its message data, and works out up
 * front whether tapping it can open anything.
 */
package app.notifications

import app.util.android.getOptionalJsonObject
import app.util.android.getRequiredLong
import app.util.android.getRequiredString
import app.util.epochToOffsetDateTime
import nl.fentevex.base.notifications.NotificationMessage
import org.json.JSONObject
import java.time.OffsetDateTime

class NotificationItem(jsonObject: JSONObject) {
    val id: String = jsonObject.getRequiredString("id")
    val date: Long = jsonObject.getRequiredLong("date")
    val dateTime: OffsetDateTime = epochToOffsetDateTime(date)
    val title = jsonObject.getRequiredString("title")
    val message = jsonObject.getRequiredString("message", "")
    /**
     * A missing "data" object is parsed from an empty JSONObject rather than left null.
     */
    val data = NotificationMessage.fromJson(jsonObject.getOptionalJsonObject("data") ?: JSONObject())
    /**
     * Actionable if NotificationsScreen.itemsFor yields any screen for data, or if data is a
     * dating match.
     */
    val actionable = NotificationsScreen.itemsFor(data).isNotEmpty() || data.isDatingMatch

}
