package app.config

import app.util.android.getRequiredLong
import app.util.android.getRequiredString
import org.json.JSONException
import org.json.JSONObject

class TimestampedSubtitle(
    val timestamp: Long, // Timestamp in milliseconds
    val subtitle: String,
) {
    companion object {
        /**
         * Any JSONException yields null rather than propagating, so callers must handle a missing
         * subtitle. An absent subtitle becomes an empty string.
         */
        fun fromJson(jsonObject: JSONObject) = try {
            TimestampedSubtitle(
                // JSON data is in seconds, so we have to multiply by 1000 to get milliseconds from epoch.
                timestamp = jsonObject.getRequiredLong("timestamp") * 1000,
                subtitle = jsonObject.getRequiredString("subtitle", ""),
            )
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }

    }
}
