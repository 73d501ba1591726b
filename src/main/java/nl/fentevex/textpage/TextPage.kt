/*
 * Holds one text page parsed from JSON. Title and text are read with getRequiredString and the id
 * and image URL with getOptionalString, so only the image URL is exposed as nullable.
 */
package nl.fentevex.textpage

import org.json.JSONObject
import app.util.android.getOptionalString
import app.util.android.getRequiredString

class TextPage(jsonObject: JSONObject) {
    private val id = jsonObject.getOptionalString("id")
    private val title = jsonObject.getRequiredString("title", "")
    private val text = jsonObject.getRequiredString("text", "")
    private val imageUrl = jsonObject.getOptionalString("imageUrl")

    fun getTitle(): String {
        return title
    }

    fun getImageUrl(): String? {
        return imageUrl
    }

    fun getText(): String {
        return text
    }
}
