package ralterix.match

import app.dating.profile.DatingProfile
import org.json.JSONObject
import parsing.JsonParser
import util.getOptionalJsonObject

data class RalteRixMatch(
    val me: DatingProfile?,
    val other: DatingProfile?
) {
    companion object : JsonParser<RalteRixMatch> {

        /**
         * A key for which getOptionalJsonObject gives null leaves that profile null; the two sides
         * parse independently.
         */
        override fun fromJson(jsonObject: JSONObject): RalteRixMatch {
            return RalteRixMatch(
                me = jsonObject.getOptionalJsonObject("me")?.let(DatingProfile.Companion::fromJson),
                other = jsonObject.getOptionalJsonObject("other")?.let(DatingProfile.Companion::fromJson),
            )
        }

    }
}
