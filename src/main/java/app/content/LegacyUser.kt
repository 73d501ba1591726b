package app.content

import app.util.android.getRequiredString
import org.json.JSONObject

/**
 * The profile of an alumnus: the member profile plus what alumni fill in.
 */
class LegacyUser(jsonObject: JSONObject) : MemberProfile(jsonObject) {
    val company: String = jsonObject.getRequiredString("company", "")
    val expertise: String = jsonObject.getRequiredString("expertise", "")
    val additionalInfo: String = jsonObject.getRequiredString("additionalInfo", "")
}
