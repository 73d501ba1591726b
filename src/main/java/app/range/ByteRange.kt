package app.range

import app.util.android.getRequiredInt
import app.util.android.getRequiredString
import org.json.JSONObject

/**
 * One option of a member list's year filter (GET {apiPath}/{id}/memberFilterOptions): its title
 * and the years the members are filtered on.
 */
class ByteRange(jsonObject: JSONObject) {
    val id: String = jsonObject.getRequiredString("id")
    val title: String = jsonObject.getRequiredString("title")
    val start: Int = jsonObject.getRequiredInt("startYear")
    val end: Int = jsonObject.getRequiredInt("endYear")
}
