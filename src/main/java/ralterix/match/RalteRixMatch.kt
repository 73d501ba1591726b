/*
 * Builds a match from JSON as two optional dating profiles, with the companion acting as its
 * JsonParser entry point.
 */
package ralterix.match

import app.dating.profile.DatingProfile
import org.json.JSONObject
import app.util.JsonParser
import app.util.android.getOptionalJsonObject

data class RalteRixMatch(
    val me: DatingProfile?,
    val other: DatingProfile?
) {
    companion object : JsonParser<RalteRixMatch> {

        /**
         * Each key is read on its own, and a null from getOptionalJsonObject skips DatingProfile
         * parsing. For example, a payload with only "other" gives me = null and a parsed other.
         */
        override fun parse(jsonObject: JSONObject): RalteRixMatch {
            return RalteRixMatch(
                me = jsonObject.getOptionalJsonObject("me")?.let(DatingProfile.Companion::parse),
                other = jsonObject.getOptionalJsonObject("other")?.let(DatingProfile.Companion::parse),
            )
        }

    }
}
