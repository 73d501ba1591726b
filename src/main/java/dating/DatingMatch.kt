/*
 * Models one dating match and builds it from a JSONObject through the companion parser, which
 * reads one key per property.
 */
package dating

import app.util.android.getRequiredLong
import app.util.android.getRequiredString
import app.util.epochToOffsetDateTime
import java.time.OffsetDateTime
import org.json.JSONObject
import app.util.JsonParser

data class DatingMatch(
    val matchId: String,
    val profileId: String,
    val userId: String,
    val title: String,
    val matchDate: OffsetDateTime,
    val imageUrl: String
) {
    companion object : JsonParser<DatingMatch> {

        /**
         * Keys differ from property names for two fields: matchDate is read from "date" as a long
         * and converted, and imageUrl is read from "image".
         */
        override fun parse(jsonObject: JSONObject) = DatingMatch(
            matchId = jsonObject.getRequiredString("matchId"),
            profileId = jsonObject.getRequiredString("profileId"),
            userId = jsonObject.getRequiredString("userId"),
            title = jsonObject.getRequiredString("title", ""),
            matchDate = epochToOffsetDateTime(jsonObject.getRequiredLong("date")),
            imageUrl = jsonObject.getRequiredString("image", "")
        )
    }
}
