/*
 * Builds one search result from a JSONObject, reading its fields and resolving its date and item
 * type while the object is constructed.
 */
package search

import app.util.android.getOptionalLong
import app.util.android.getOptionalString
import app.util.android.getRequiredString
import app.util.epochToOffsetDateTime
import org.json.JSONObject
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset

class SearchItem(jsonObject: JSONObject) {
    /**
     * id is optional and stays null when the JSON has no id.
     */
    val id: String? = jsonObject.getOptionalString("id")
    val title: String = jsonObject.getRequiredString("title", "")
    val subtitle: String = jsonObject.getRequiredString("subtitle", "")
    private val date: Long? = jsonObject.getOptionalLong("date")

    // Falls back to the current time when the item has no usable date
    val dateTime: OffsetDateTime =
        date?.let { epochToOffsetDateTime(it) } ?: Instant.ofEpochMilli(System.currentTimeMillis())
            .atOffset(ZoneOffset.UTC)
    val imageUrl: String = jsonObject.getRequiredString("imageUrl", "")
    val type: String = jsonObject.getRequiredString("type", "")
    /**
     * fromApiType throws JSONException for a type that is neither a fixed entry nor a configured
     * almanak, so constructing the item fails at this point.
     */
    val itemType: SearchItemType = SearchItemType.fromApiType(type)
}
