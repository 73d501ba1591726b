/*
 * Turns an article JSON object into a title, HTML body text, an optional image and a list of
 * attached documents. The documents are built by Document from the entries of the optional
 * "documents" array.
 */
package app.content

import androidx.core.text.HtmlCompat
import app.util.android.getOptionalJsonArray
import app.util.android.getOptionalString
import app.util.android.getRequiredNullableString
import app.util.android.getRequiredString
import app.util.mapObjectList
import org.json.JSONObject
import java.util.UUID

/**
 * Represents an article.
 */
class Article(jsonObject: JSONObject) {
    /**
     * Not read from the JSON: each instance gets a fresh random UUID, so parsing the same object
     * twice yields two different ids.
     */
    private val id: String = UUID.randomUUID().toString()
    val title: String = jsonObject.getRequiredNullableString("title")
    val text: String = jsonObject.getRequiredString("text", "")
    /**
     * Recomputed on every read by parsing text as HTML in compact mode and trimming the ends of
     * the result.
     */
    val plainText: String get() = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().trim()
    val image: String? = jsonObject.getOptionalString("image")
    /**
     * A missing "documents" array gives an empty list rather than null.
     */
    val documents: List<Document> = jsonObject.getOptionalJsonArray("documents")?.mapObjectList { Document(it) } ?: emptyList()
}
