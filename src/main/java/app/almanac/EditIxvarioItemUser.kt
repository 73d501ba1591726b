package app.almanac

import app.content.Member
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredInt
import app.util.android.getRequiredString
import org.json.JSONObject

/**
 * A member of an ixvario item as its manager sees it (GET {apiPath}/{id}/manager/members): the
 * member plus the membership years, role and group-admin flag the manager can change. A member
 * that is not linked to the item (any more) has [isLinked] false.
 */
class EditIxvarioItemUser(jsonObject: JSONObject) : Member(jsonObject) {
    /** -1 when the year is not set. */
    val startYear: Int = jsonObject.getRequiredInt("startYear", -1)
    val endYear: Int = jsonObject.getRequiredInt("endYear", -1)
    val role: String = jsonObject.getRequiredString("role", "")
    val isLinked: Boolean = jsonObject.getRequiredBoolean("isLinked", true)
    val canEditGroupAdmin: Boolean = jsonObject.getRequiredBoolean("canEditGroupAdmin", false)
    val isRemovable: Boolean = jsonObject.getRequiredBoolean("isRemovable", true)
}
