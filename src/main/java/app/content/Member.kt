/*
 * Builds a member from a JSON object and makes it usable as a mention item through displayName.
 * Most fields are read once at construction. The optional membership status goes through
 * MembershipStatus.parse, which tolerates bad input. Age is derived on each read from the epoch
 * birthday. The companion exposes the constructor as a JsonParser so generic parsing code can
 * create members.
 */
package app.content

import app.core.AppConfig
import mention.MentionItem
import app.util.android.getOptionalInt
import app.util.android.getOptionalJsonObject
import app.util.android.getOptionalString
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredLong
import app.util.android.getRequiredNullableString
import app.util.android.getRequiredString
import app.util.epochToOffsetDateTime
import org.json.JSONObject
import java.time.LocalDate
import java.time.Period
import app.util.JsonParser

/**
 * Represents a member.
 */
open class Member(jsonObject: JSONObject) : MentionItem() {
    val id: String = jsonObject.getRequiredNullableString("id")
    private val canEdit: Boolean = jsonObject.getRequiredBoolean("canEdit", false)
    val memberNumber: String = jsonObject.getRequiredString("memberNumber", "")
    val firstName: String = jsonObject.getRequiredString("firstName", "")
    val subtitle: String = jsonObject.getRequiredString("subtitle", "")
    val prefix: String = jsonObject.getRequiredString("prefix", "")
    val lastName: String = jsonObject.getRequiredString("lastName", "")
    /**
     * The fixed suffix is appended only when AppConfig's birthday setting is on and the JSON's
     * isBirthday flag is true. If either is false, the server value is kept unchanged.
     */
    val fullName: String = jsonObject.getRequiredString("fullName", "").let { fullName ->
        if (AppConfig.partSettings.isBirthdayEnabled && jsonObject.getRequiredBoolean("isBirthday", false)) {
            "$fullName \ud83c\udf89"
        } else {
            fullName
        }
    }
    /**
     * An epoch value that age converts with epochToOffsetDateTime. -1L is the fallback passed to
     * the helper.
     */
    val birthday: Long = jsonObject.getRequiredLong("birthday", -1L)
    val displayBirthday: String = jsonObject.getRequiredString("displayBirthday", "")
    val showBirthday: Boolean = jsonObject.getRequiredBoolean("showBirthday", false)
    val arrivalYear: Int? = jsonObject.getOptionalInt("arrivalYear")
    val showArrivalYear: Boolean = jsonObject.getRequiredBoolean("showArrivalYear", false)
    val study: String = jsonObject.getRequiredString("study", "")
    val showStudy: Boolean = jsonObject.getRequiredBoolean("showStudy", false)
    val imageUrl: String? = jsonObject.getOptionalString("imageUrl")
    /**
     * Null both when the object is absent and when it fails to parse, because parse swallows
     * exceptions.
     */
    val membershipStatus: MembershipStatus? = MembershipStatus.parse(jsonObject.getOptionalJsonObject("membershipStatus"))
    val showMembershipStatus: Boolean = jsonObject.getRequiredBoolean("showMembershipStatus", false)
    val congratulateButtonVisible: Boolean = jsonObject.getRequiredBoolean("congratulateButtonVisible", false)
    val congratulateButtonEnabled: Boolean = jsonObject.getRequiredBoolean("congratulateButtonEnabled", false)
    val isGroupAdmin: Boolean = jsonObject.getRequiredBoolean("isGroupAdmin", false)

    /**
     * Mention lists show fullName, so they include the birthday suffix when it was added.
     */
    override fun displayName(): String {
        return fullName
    }

    /**
     * Whole years between the birth date and today's date. For example, a birth date one day short
     * of 24 years ago gives 23. A future date gives a negative period, which coerceAtLeast turns
     * into 0.
     */
    val age: Int
        get() {
            val localDate = epochToOffsetDateTime(birthday).toLocalDate()
            return Period.between(localDate, LocalDate.now()).years.coerceAtLeast(0)
        }

    /**
     * Lets callers that take a JsonParser<Member> pass Member itself.
     */
    companion object : JsonParser<Member> {
        override fun parse(jsonObject: JSONObject): Member {
            return Member(jsonObject)
        }
    }
}
