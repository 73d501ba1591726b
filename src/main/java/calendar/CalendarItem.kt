/*
 * Parses one calendar entry from a JSON object into read-only fields and turns its date and times
 * into display strings. The entry's action is chosen from its "type" field during construction, so
 * an unknown type makes the constructor itself throw. dayAndTime() builds the text that summary()
 * extends with the location, and timeRange() uses the same start and end strings without the day.
 */
package calendar

import app.core.AppContext
import app.form.FormDefinition
import app.resources.Strings
import app.util.capitalizeFirst
import app.util.epochToOffsetDateTime
import app.util.android.getOptionalString
import app.util.android.getRequiredJsonObject
import app.util.android.getRequiredLong
import app.util.android.getRequiredString
import org.json.JSONException
import org.json.JSONObject
import java.time.format.DateTimeFormatter
import java.util.Locale

class CalendarItem(jsonObject: JSONObject) {
    /**
     * Kind of action an item offers; Enrol carries a null form when the embedded "form" object
     * could not be parsed.
     */
    sealed interface Action {
        object Standard : Action
        data class Enrol(val form: FormDefinition?) : Action
        data class Url(val buttonText: String, val buttonUrl: String) : Action
    }

   val itemId: String = jsonObject.getOptionalString("id").orEmpty()
    val imageUrl = jsonObject.getRequiredString("imageUrl","")
    val title = jsonObject.getRequiredString("title", "")
    private val date = jsonObject.getRequiredLong("date")
    val dateTime = epochToOffsetDateTime(date)
    val startTime = jsonObject.getRequiredString("startTime", "")
    val endTime = jsonObject.getRequiredString("endTime", "")
    val location = jsonObject.getRequiredString("location", "")
    val text = jsonObject.getRequiredString("text", "")

    /**
     * Matched case-insensitively, so "URL" and "url" both give Url; a missing type becomes "" and
     * falls to the else branch, which throws JSONException.
     */
    val type: Action = when (val type = jsonObject.getOptionalString("type").orEmpty().lowercase()) {
        "standard" -> Action.Standard
        "enrol" -> Action.Enrol(try { FormDefinition(jsonObject.getRequiredJsonObject("form")) } catch (e: JSONException) { null })
        "url" -> Action.Url(jsonObject.getRequiredString("buttonText", ""), jsonObject.getOptionalString("buttonUrl").orEmpty())
        else -> throw JSONException("Unknown CalendarItem Type: $type")
    }

    // The day name is always formatted in Dutch
    fun dayAndTime(): String {
        val pattern = DateTimeFormatter.ofPattern("EEEE").withLocale(Locale("nl", "NL"))
        val day = dateTime.format(pattern).capitalizeFirst()
        return AppContext.context.getString(Strings.dayAndTimeFormat, day, startTime, endTime)
    }

    /**
     * With location "Aula" this gives the dayAndTime() text, two spaces, a bullet, two spaces,
     * then "Aula"; an empty location gives dayAndTime() alone.
     */
    fun summary(): String {
        return if (this.location.isNotEmpty()) {
            "${dayAndTime()}  •  $location"
        } else {
            dayAndTime()
        }
    }
    fun timeRange(): String {
        return AppContext.context.getString(Strings.timeRangeFormat, startTime, endTime)
    }
}
