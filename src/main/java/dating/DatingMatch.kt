package dating

import app.util.android.getOptionalLong
import app.util.android.getOptionalString
import app.util.android.getRequiredString
import app.util.epochToOffsetDateTime
import java.time.OffsetDateTime
import org.json.JSONObject
import json.JsonParser

/**
 * Wire keys differ from property names: matchDate comes from "date" as an epoch value, and
 * imageUrl comes from "image".
 */
data class DatingMatch(
    val matchId: String,
    val profileId: String,
    val userId: String,
    val title: String,
    val matchDate: OffsetDateTime,
    val imageUrl: String
) {
    companion object : JsonParser<DatingMatch> {

        override fun parse(jsonObject: JSONObject) = DatingMatch(
            matchId = jsonObject.getOptionalString("matchId"),
            profileId = jsonObject.getOptionalString("profileId"),
            userId = jsonObject.getOptionalString("userId"),
            title = jsonObject.getRequiredString("title", ""),
            matchDate = jsonObject.getOptionalLong("date").epochToOffsetDateTime(),
            imageUrl = jsonObject.getRequiredString("image", "")
        )
    }
}
