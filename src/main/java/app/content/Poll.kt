package app.content

import json.getRequiredBoolean
import json.getRequiredDouble
import json.getRequiredJsonArray
import json.getRequiredNullableBoolean
import json.getRequiredNullableInt
import json.getRequiredNullableString
import json.getRequiredString
import util.mapObjectList
import org.json.JSONObject

class Poll(jsonObject: JSONObject) {
    val id: String = jsonObject.getRequiredNullableString("id")
    val title: String = jsonObject.getRequiredString("title", "")
    /**
     * A bad option fails the whole poll.
     */
    val options: List<PollOption> = jsonObject.getRequiredJsonArray("options").mapObjectList(::PollOption)
    /**
     * Read from JSON, not summed from the options.
     */
    val totalVoteCount: Int = jsonObject.getRequiredNullableInt("totalVoteCount")
    val voted: Boolean = jsonObject.getRequiredNullableBoolean("voted")

    class PollOption(jsonObject: JSONObject) {
        val id: String = jsonObject.getRequiredNullableString("id")
        val title: String = jsonObject.getRequiredString("title", "")
        // Missing percentage falls back to 0.0 and missing selected to false.
        val percentage: Double = jsonObject.getRequiredDouble("percentage", 0.0)
        val selected: Boolean = jsonObject.getRequiredBoolean("selected", false)
    }
}
