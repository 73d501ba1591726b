/*
 * Parses a poll with its options, total vote count and whether the user voted. Each entry of the
 * required "options" array becomes a PollOption holding its title, percentage and selected flag.
 */
package app.content

import app.util.android.getRequiredBoolean
import app.util.android.getRequiredDouble
import app.util.android.getRequiredJsonArray
import app.util.android.getRequiredNullableBoolean
import app.util.android.getRequiredNullableInt
import app.util.android.getRequiredNullableString
import app.util.android.getRequiredString
import app.util.mapObjectList
import org.json.JSONObject

class Poll(jsonObject: JSONObject) {
    val id: String = jsonObject.getRequiredNullableString("id")
    val title: String = jsonObject.getRequiredString("title", "")
    /**
     * The constructor reference is passed as convert, so each array entry is passed to
     * PollOption's constructor.
     */
    val options: List<PollOption> = jsonObject.getRequiredJsonArray("options").mapObjectList(convert = ::PollOption)
    val totalVoteCount: Int = jsonObject.getRequiredNullableInt("totalVoteCount")
    val voted: Boolean = jsonObject.getRequiredNullableBoolean("voted")

    class PollOption(jsonObject: JSONObject) {
        val id: String = jsonObject.getRequiredNullableString("id")
        val title: String = jsonObject.getRequiredString("title", "")
        // Passed 0.0 as the fallback when the helper finds no percentage.
        val percentage: Double = jsonObject.getRequiredDouble("percentage", 0.0)
        val selected: Boolean = jsonObject.getRequiredBoolean("selected", false)
    }
}
