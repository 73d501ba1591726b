/*
 * Builds a catalog category from a JSON object, reading its id and title and turning each entry of
 * its subCategories array into a ProductGroup.
 */
package app.catalog

import app.util.android.getOptionalJsonArray
import app.util.android.getOptionalString
import app.util.android.getRequiredString
import app.util.mapObjectList
import org.json.JSONObject

class Category(jsonObject: JSONObject) {
    val id: String? = jsonObject.getOptionalString("id")
    val title: String = jsonObject.getRequiredString("title", "")
    val subCategories: List<ProductGroup> = jsonObject
        .getOptionalJsonArray("subCategories")
        ?.mapObjectList { ProductGroup(it) } ?: emptyList()
}
