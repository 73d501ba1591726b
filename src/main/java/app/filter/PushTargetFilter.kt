package app.filter

import org.json.JSONObject
import picker.GenderOption

/**
 * One option of the push composer's recipient tree (GET push/targetFilterOptions?parent=…): a root
 * such as "everyone" or "a group", or one of the options below a root. An option with sub-filters
 * asks for a further choice, labelled [subFilterLabel].
 */
class PushTargetFilter(json: JSONObject) : GenderOption {
    override val id: String = json.getString("id")
    override val title: String = json.getString("title")
    val hasSubFilters: Boolean = json.optBoolean("hasSubFilters", false)
    val subFilterLabel: String? = json.optString("subFilterLabel").takeIf { it.isNotEmpty() }

    /** The value sent for this option as a push's target or targetId. */
    fun key(): String = id
}
