package app.catalog

import helpers.getOptionalJsonArray
import helpers.getOptionalString
import helpers.getRequiredString
import util.mapObjectList
import org.json.JSONObject

class Category(jsonObject: JSONObject) {
    val id: String? = jsonObject.getOptionalString("id")
    val title: String = jsonObject.getRequiredString("title", "")
    /**
     * A missing "subCategories" array yields an empty list, never null.
     */
    val subCategories: List<ProductGroup> = jsonObject
        .getOptionalJsonArray("subCategories")
        ?.mapObjectList { ProductGroup(it) } ?: emptyList()
}
