/*
 * Parses a promotional section from JSON into an id, a title and its list of PromoItem entries.
 * The class is open so it can be extended.
 */
package content.featured

import app.util.android.getOptionalJsonArray
import app.util.android.getOptionalString
import app.util.android.getRequiredString
import app.util.mapObjectList
import org.json.JSONObject

open class PromoSection(
    jsonObject: JSONObject
) {

    val id = jsonObject.getOptionalString("id")

    val title = jsonObject.getRequiredString("title", "")

    /**
     * Each object in the items array becomes a PromoItem. A missing array yields an empty list.
     */
    val items = jsonObject.getOptionalJsonArray("items")?.mapObjectList {
        PromoItem(it)
    } ?: listOf()

}
