/*
 * Holds an id, a title and a document string read from one JSON object.
 */
package app.content

import app.util.android.getRequiredNullableString
import org.json.JSONObject

class Document(jsonObject: JSONObject) {
    val id: String = jsonObject.getRequiredNullableString("id")
    val title: String = jsonObject.getRequiredNullableString("title")
    val document: String = jsonObject.getRequiredNullableString("document")
}
