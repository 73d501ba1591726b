package app.booking

import android.content.Context
import app.res.Strings
import app.util.android.StringResolver
import app.util.android.getOptionalJsonArray
import app.util.android.getRequiredString
import app.util.toStringList
import org.json.JSONObject
import picker.GenderOption

class ActivityDetail: GenderOption {
    constructor(jsonObject: JSONObject) {
        id = getRequiredString(jsonObject, "id")
        title = getRequiredString(jsonObject, "title")
        subtitle = getRequiredString(jsonObject, "subtitle", "")
        description = getRequiredString(jsonObject, "description", "")
        imageUrls = getOptionalJsonArray(jsonObject, "imageUrls")
            ?.let { array -> toStringList(array) }
            ?: listOf()
    }

    /**
     * With no primary constructor, every constructor must assign each val exactly once.
     */
    constructor(id: String, title: String) {
        this.id = id
        this.title = title
        subtitle = ""
        description = ""
        imageUrls = listOf()
    }

    private val id: String
    private val title: String
    val subtitle: String
    val description: String
    val imageUrls: List<String>

    /**
     * first() throws NoSuchElementException on an empty list, which is always the case for
     * instances built by the id/title constructor.
     */
    fun getFirstImageUrl() = imageUrls.first()

    override fun getId() = id
    override fun getTitle() = title

    companion object {
        private const val ANY_VALUE = "any"
        fun getAnyValue() = ANY_VALUE


        /**
         * Builds the "any" option: its id is ANY_VALUE and its title is the resolved label.
         */
        fun create(context: Context) =
            ActivityDetail(
                getAnyValue(),
                StringResolver.resolve(context, Strings.ANY_LABEL)
            )
    }
}
