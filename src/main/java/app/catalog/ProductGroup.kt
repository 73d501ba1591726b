/*
 * Builds a named group of products from a JSON object; each entry of its items array becomes a
 * Product, and a null lookup gives an empty list.
 */
package app.catalog

import app.util.android.getOptionalJsonArray
import app.util.android.getOptionalString
import app.util.android.getRequiredString
import app.util.mapObjectList
import org.json.JSONObject

class ProductGroup(jsonObject: JSONObject) {
    val id: String? = jsonObject.getOptionalString("id")
    val title: String = jsonObject.getRequiredString("title", "")
    val items: List<Product> = jsonObject
        .getOptionalJsonArray("items")
        ?.mapObjectList { Product(it) } ?: emptyList()
}
