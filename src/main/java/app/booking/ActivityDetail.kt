/*
 * Parses an activity or room record from JSON, or builds a bare one from an id and title, and
 * exposes it as a GenderOption through id and title. The companion builds a catch-all entry whose
 * id is the "any" constant and whose title is a resolved string resource, so a picker can offer a
 * choice that matches everything.
 */
package app.booking

import android.content.Context
import app.resources.Strings
import app.util.android.StringResolver
import app.util.android.getOptionalJsonArray
import app.util.android.getRequiredString
import app.util.toStringList
import org.json.JSONObject
import picker.GenderOption

class ActivityDetail: GenderOption {
    constructor(jsonObject: JSONObject) {
        id = jsonObject.getRequiredString("id")
        title = jsonObject.getRequiredString("title")
        subtitle = jsonObject.getRequiredString("subtitle", "")
        description = jsonObject.getRequiredString("description", "")
        // A missing imageUrls array gives an empty list, not null.
        imageUrls = jsonObject.getOptionalJsonArray("imageUrls")
            ?.let { array -> array.toStringList() }
            ?: listOf()
    }

    constructor(id: String, title: String) {
        this.id = id
        this.title = title
        subtitle = ""
        description = ""
        imageUrls = listOf()
    }

    override val id: String
    override val title: String
    val subtitle: String
    val description: String
    val imageUrls: List<String>

    /**
     * Throws NoSuchElementException when imageUrls is empty, which always holds for entries built
     * by the second constructor or by create.
     */
    fun getFirstImageUrl() = imageUrls.first()

    companion object {
        private const val ANY_VALUE = "any"
        fun getAnyValue() = ANY_VALUE


        fun create(context: Context) =
            ActivityDetail(
                getAnyValue(),
                StringResolver.resolve(context, Strings.ANY_LABEL)
            )
    }
}
