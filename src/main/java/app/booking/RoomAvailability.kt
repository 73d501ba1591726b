/*
 * Parses a room's availability state at a given timestamp from JSON, and maps the availability
 * string onto an enum.
 */
package app.booking

import app.util.android.getRequiredLong
import app.util.android.getRequiredString
import org.json.JSONObject

class RoomAvailability(jsonObject: JSONObject) {
    enum class Availability (val value:String){
        AVAILABLE("available"),
        BUSY("busy"),
        OCCUPIED("occupied")
    }
    val timestamp:Long
    val availability:Availability

    init {
        timestamp = jsonObject.getRequiredLong("timestamp")
        // Any string that matches no enum value, including the "null" fallback, resolves to
        // OCCUPIED; for example, "free" gives OCCUPIED.
        availability =
            jsonObject.getRequiredString("availability", "null").let { availabilityValue ->
                Availability.entries.firstOrNull {
                    it.value == availabilityValue
                }
            } ?: Availability.OCCUPIED
    }

}
