/*
 * Groups a booking form's fields into general, activity and room lists, along with a flag for the
 * terms checkbox. Each list is built by mapping that array's JSON objects to FormField.
 */
package app.booking

import app.form.FormField
import app.util.android.getOptionalJsonArray
import app.util.android.getRequiredBoolean
import app.util.mapObjectList
import org.json.JSONObject
import java.util.UUID

class GeneralInfo(jsonObject: JSONObject) {

    /**
     * A new id is made for each instance, so two objects parsed from the same JSON get different
     * ids.
     */
    private val id = UUID.randomUUID().toString()
    /**
     * A missing array gives an empty list; the same holds for activity and room below.
     */
    val general = jsonObject.getOptionalJsonArray("general")
        ?.let {array -> array.mapObjectList { jsonObject -> FormField(jsonObject) }}
        ?: listOf()
    val activity = jsonObject.getOptionalJsonArray("activity")
        ?.let {array -> array.mapObjectList { jsonObject -> FormField(jsonObject) }}
        ?: listOf()
    val room = jsonObject.getOptionalJsonArray("room")
        ?.let {array -> array.mapObjectList { jsonObject -> FormField(jsonObject) }}
        ?: listOf()

    val showTermsCheckbox: Boolean = jsonObject.getRequiredBoolean("showTermsCheckbox", false)
}
