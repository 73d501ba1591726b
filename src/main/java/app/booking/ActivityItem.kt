package app.booking

import app.util.android.getOptionalJsonArray
import app.util.android.getRequiredString
import app.util.toStringList
import org.json.JSONObject
import picker.GenderOption

class ActivityItem(jsonObject: JSONObject):GenderOption {

    private val id: String = getRequiredString(jsonObject, "id")
    private val title: String = getRequiredString(jsonObject, "title")
    val subtitle: String = getRequiredString(jsonObject, "subtitle", "")
    /**
     * A missing "rooms" array gives an empty list.
     */
    val rooms: List<String> = getOptionalJsonArray(jsonObject, "rooms")
        ?.let { array -> toStringList(array) }
        ?: listOf()

    /**
     * The id and title are private and exposed only through the GenderOption overrides.
     */
    override fun getId() = id
    override fun getTitle() = title
}
