/*
 * Reads a membership status (id, title, current flag) and offers a parse that turns missing or
 * malformed input into null.
 */
package app.content

import app.util.android.getRequiredNullableBoolean
import app.util.android.getRequiredNullableString
import org.json.JSONObject

class MembershipStatus(jsonObject: JSONObject) {
    private val id: String = jsonObject.getRequiredNullableString("id")
    val title: String = jsonObject.getRequiredNullableString("title")
    private val isCurrent: Boolean = jsonObject.getRequiredNullableBoolean("isCurrent")

    companion object {
        // Returns null for null input, and for any exception thrown while building the status, so
        // a bad nested object never fails the enclosing Member.
        fun parse(jsonObject: JSONObject?): MembershipStatus? {
            return try {
                jsonObject?.let {
                    MembershipStatus(jsonObject)
                }
            } catch (e: Exception) {
                null
            }
        }
    }
}
