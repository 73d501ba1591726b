/*
 * Builds a comment from a JSON object when constructed: id and text may be absent, while
 * createdAt, user and canDelete are read with the required-value helpers.
 */
package app.comment

import app.content.Member
import app.util.android.getOptionalString
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredJsonObject
import app.util.android.getRequiredLong
import app.util.epochToOffsetDateTime
import java.time.OffsetDateTime
import org.json.JSONObject

class Comment(jsonObject: JSONObject) {

    val id: String? = jsonObject.getOptionalString("id")

    val text: String? = jsonObject.getOptionalString("comment")

    private val createdAtMillis: Long = jsonObject.getRequiredLong("createdAt")

    /**
     * Derived once from the raw epoch value at construction, so reads never convert again.
     */
    val createdDate: OffsetDateTime = epochToOffsetDateTime(createdAtMillis)

    val user: Member = Member(jsonObject.getRequiredJsonObject("user"))

    val canDelete: Boolean = jsonObject.getRequiredBoolean("canDelete", false)
}
