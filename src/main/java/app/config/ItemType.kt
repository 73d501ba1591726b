package app.config

import app.util.android.getOptionalBoolean
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredString
import org.json.JSONObject

/**
 * One configured ixvario type (group, house, committee, ...), looked up by the lowercased "type"
 * of an ixvario item in [GroupConfig.almanaks].
 */
class ItemType(
    val key: String,
    val apiPath: String,
    val title: String,
    val selected: Boolean? = null,
    val isCollection: Boolean = false,
    private val location: Boolean = false,
    private val memberList: Boolean = false,
) {
    fun hasLocation() = location

    fun isMemberList() = memberList

    companion object {
        /**
         * The key is the (lowercased) name of the entry in the "almanaks" object. Only apiPath is
         * required; selected stays null when absent.
         */
        fun fromJson(key: String, jsonObject: JSONObject) = ItemType(
            key = key,
            apiPath = jsonObject.getRequiredString("apiPath"),
            title = jsonObject.getRequiredString("title", ""),
            selected = jsonObject.getOptionalBoolean("selected"),
            isCollection = jsonObject.getRequiredBoolean("isCollection", false),
            location = jsonObject.getRequiredBoolean("hasLocation", false),
            memberList = jsonObject.getRequiredBoolean("isMemberList", false),
        )
    }
}
