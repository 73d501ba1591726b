package app.dating.swipe

import app.dating.profile.DatingProfile
import app.util.JsonParser
import app.util.android.getOptionalJsonObject
import app.util.android.getRequiredBoolean
import org.json.JSONObject
import ralterix.match.RalteRixMatch

/**
 * The answer of GET and POST dating/swipe: the next profile or ad to show, the two end states, and
 * after a swipe possibly the new match.
 */
data class RalteRixResponse(
    val profile: DatingProfile?,
    val ad: AdInfo?,
    val hasSeenAllProfiles: Boolean,
    val hasReachedDailyLimit: Boolean,
    val match: RalteRixMatch?
) {
    companion object : JsonParser<RalteRixResponse> {
        override fun parse(jsonObject: JSONObject): RalteRixResponse {
            return RalteRixResponse(
                profile = jsonObject.getOptionalJsonObject("profile")?.let(DatingProfile::parse),
                ad = jsonObject.getOptionalJsonObject("ad")?.let(AdInfo::parse),
                hasSeenAllProfiles = jsonObject.getRequiredBoolean("hasSeenAllProfiles", false),
                hasReachedDailyLimit = jsonObject.getRequiredBoolean("hasReachedDailyLimit", false),
                match = jsonObject.getOptionalJsonObject("match")?.let(RalteRixMatch::parse)
            )
        }
    }
}
