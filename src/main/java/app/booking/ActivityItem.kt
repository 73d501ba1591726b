/*
 * Reads an activity's id, title, subtitle and list of room ids from one JSON object, so the
 * activity can act as a GenderOption.
 */
package app.booking

import app.util.android.getOptionalJsonArray
import app.util.android.getRequiredString
import app.util.toStringList
import org.json.JSONObject
import picker.GenderOption

class ActivityItem(jsonObject: JSONObject):GenderOption {

    /**
     * The id and title are the GenderOption overrides.
     */
    override val id: String = jsonObject.getRequiredString("id")
    override val title: String = jsonObject.getRequiredString("title")
    val subtitle: String = jsonObject.getRequiredString("subtitle", "")
    /**
     * A missing rooms array becomes an empty list, so callers can iterate without null checks.
     */
    val rooms: List<String> = jsonObject.getOptionalJsonArray("rooms")
        ?.let { array -> array.toStringList() }
        ?: listOf()
}
