package app.career

import app.util.android.getOptionalJsonArray
import app.util.android.getRequiredString
import app.util.mapObjectList
import org.json.JSONObject

/**
 * One category of career offers (GET careers): id, title and its items.
 */
class CareerCategory(jsonObject: JSONObject) {
    val id: String = jsonObject.getRequiredString("id", "")
    val title: String = jsonObject.getRequiredString("title", "")
    val items: List<CareerItem> = jsonObject.getOptionalJsonArray("items")?.mapObjectList { CareerItem(it) } ?: listOf()
}
