package nl.fentevex.textpage

import org.json.JSONObject
import util.getOptionalString
import util.getStringOrDefault

class TextPage(jsonObject: JSONObject) {
    private val id = jsonObject.getOptionalString("id")
    /**
     * Missing title or text becomes an empty string, while the optional fields may be null.
     */
    private val title = jsonObject.getStringOrDefault("title", "")
    private val text = jsonObject.getStringOrDefault("text", "")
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
