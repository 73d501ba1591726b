/*
 * Reads a logo's id and an optional image URL from a JSON object.
 */
package app.content

import app.util.android.getOptionalString
import app.util.android.getRequiredNullableString
import org.json.JSONObject

class Logo(jsonObject: JSONObject) {
    private val id: String = jsonObject.getRequiredNullableString("id")
    val imageUrl: String? = jsonObject.getOptionalString("imageUrl")
}
