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
    val id: String = getRequiredString(jsonObject, "id")
    val roomId: String = getRequiredString(jsonObject, "roomId", "")
    val roomTitle: String = getRequiredString(jsonObject, "roomTitle", "")

    val timestamp: Long = getRequiredLong(jsonObject, "timestamp")
    val time: String =getRequiredString(jsonObject, "time", "")
    /**
     * The match against each entry's value is exact and case-sensitive. An unknown status, or the
     * "null" fallback, matches no entry and ends as OCCUPIED.
     */
    val status: BookingStatus =
        getRequiredString(jsonObject, "status", "null").let { statusValue ->
            BookingStatus.entries.firstOrNull {
                it.value == statusValue
            }
        } ?: BookingStatus.OCCUPIED


}
