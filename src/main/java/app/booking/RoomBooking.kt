/*
 * Parses one booking record from JSON: its id, the room it belongs to, a timestamp with a display
 * time string, and a status enum.
 */
package app.booking

import app.util.android.getRequiredLong
import app.util.android.getRequiredString
import org.json.JSONObject

class RoomBooking(jsonObject: JSONObject) {
    enum class BookingStatus(val value:String) {
        AVAILABLE("available"),
        OCCUPIED("occupied"),
        UNAVAILABLE("unavailable")
    }
    val id: String = jsonObject.getRequiredString("id")
    val roomId: String = jsonObject.getRequiredString("roomId", "")
    val roomTitle: String = jsonObject.getRequiredString("roomTitle", "")

    val timestamp: Long = jsonObject.getRequiredLong("timestamp")
    val time: String =jsonObject.getRequiredString("time", "")
    /**
     * Status text that matches no enum value, such as "cancelled" or the "null" fallback, maps to
     * OCCUPIED rather than UNAVAILABLE.
     */
    val status: BookingStatus =
        jsonObject.getRequiredString("status", "null").let { statusValue ->
            BookingStatus.entries.firstOrNull {
                it.value == statusValue
            }
        } ?: BookingStatus.OCCUPIED


}
