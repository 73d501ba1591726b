package app.content

import json.getOptionalString
import json.getRequiredNullableString
import org.json.JSONObject

/**
 * Only imageUrl is exposed; it may be null.
 */
class Logo(jsonObject: JSONObject) {
    private val id: String = jsonObject.getRequiredNullableString("id")
    val imageUrl: String? = jsonObject.getOptionalString("imageUrl")
}
