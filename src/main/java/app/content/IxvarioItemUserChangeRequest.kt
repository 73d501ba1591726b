/*
 * Turns one JSON change request into an object: the id, the epoch date converted to an
 * OffsetDateTime, the type and status matched to their enums, and the member and ixvario item
 * built by their own parsers.
 */
package app.content

import app.util.android.getRequiredJsonObject
import app.util.android.getRequiredLong
import app.util.android.getRequiredString
import app.util.epochToOffsetDateTime
import ixvario.Ixvario
import org.json.JSONObject
import java.time.OffsetDateTime

/**
 * A request to add a member to, or remove a member from, an ixvario item; a manager approves or
 * rejects it.
 */
class IxvarioItemUserChangeRequest(
    val id: String,
    val date: OffsetDateTime,
    val type: Type,
    val status: Status,
    val user: Member,
    val ixvarioItem: Ixvario,
) {
    enum class Type { Add, Remove }

    enum class Status { Open, Rejected, Approved }

    companion object {
        /**
         * Type and status match enum names ignoring case, so "add" or "APPROVED" both parse; a
         * value that matches no entry makes first throw NoSuchElementException.
         */
        fun fromJson(jsonObject: JSONObject): IxvarioItemUserChangeRequest {
            return IxvarioItemUserChangeRequest(
                id = jsonObject.getRequiredString("id"),
                date = epochToOffsetDateTime(jsonObject.getRequiredLong("date")),
                type = Type.entries.first { it.name.equals(jsonObject.getRequiredString("type"), ignoreCase = true) },
                status = Status.entries.first { it.name.equals(jsonObject.getRequiredString("status"), ignoreCase = true) },
                user = Member(jsonObject.getRequiredJsonObject("user")),
                ixvarioItem = Ixvario.factory(jsonObject.getRequiredJsonObject("ixvarioItem")),
            )
        }
    }
}
