/*
 * Builds one like entry from JSON: the liking user as a Member, an optional id, and the creation
 * time converted from epoch to a date.
 */
package likes

import app.util.android.getOptionalString
import app.util.android.getRequiredLong
import app.util.android.getRequiredJsonObject
import app.content.Member
import app.util.epochToOffsetDateTime
import org.json.JSONObject

class LikeItem (jsonObject: JSONObject) {
    private val id = jsonObject.getOptionalString("id")
    private val createdAt = jsonObject.getRequiredLong("createdAt")
    private val createdDate = epochToOffsetDateTime(createdAt)

    val user = Member(jsonObject.getRequiredJsonObject("user"))


}
