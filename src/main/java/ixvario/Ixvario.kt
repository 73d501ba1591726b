/*
 * Builds an item from a JSON object: ids, texts, image, edit and admin flags, labels, a year span
 * and, for types that carry a location, coordinates. All parsing happens in init, where the
 * lowercased "type" field is looked up in AppConfig.partSettings.almanaks and a missing entry
 * aborts construction with JSONException. yearRange and displayTitle then read the parsed years to
 * build localized strings through AppContext.context, and displayTitle falls back to the bare
 * title.
 */
package ixvario

import app.config.ItemType
import app.core.AppConfig
import app.core.AppContext
import app.util.android.getOptionalJsonArray
import app.util.android.getOptionalString
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredDouble
import app.util.android.getRequiredInt
import app.util.android.getRequiredString
import app.util.toStringList
import picker.GenderOption
import app.resources.Strings
import org.json.JSONException
import org.json.JSONObject

public open class Ixvario protected constructor(jsonObject: JSONObject):
        GenderOption {

    final override val id: String
    final override val title: String

    val subtitle: String
    val description: String

    val imageUrl: String?
    val hasChildren: Boolean

    var canEdit: Boolean
        private set

    val labels: List<String>

    /**
     * Both years default to -1 when absent, and yearRange treats any value of 0 or below as
     * unknown.
     */
    var startYear: Int
    var endYear: Int

    val isGroupAdmin: Boolean

    val type: ItemType
    var lat = 0.0
        private set

    var lon = 0.0
        private set

    public companion object {

        /**
         * Gives outside code a way to build instances, because the constructor is protected.
         */
        val factory: (JSONObject) -> Ixvario = { Ixvario(it) }

    }


    init {
        this.id = jsonObject.getRequiredString("id")
        this.title = jsonObject.getRequiredString("title")

        subtitle = jsonObject.getRequiredString("subtitle", "")
        description = jsonObject.getRequiredString("description", "")

        imageUrl = jsonObject.getOptionalString("imageUrl")
        hasChildren = jsonObject.getRequiredBoolean("hasChildren", false)

        canEdit = jsonObject.getRequiredBoolean("canEdit", false)

        // A missing labels array yields an empty list, so labels is never null.
        labels = jsonObject.getOptionalJsonArray("labels")
                ?.toStringList()
                ?: emptyList()

        startYear = jsonObject.getRequiredInt("startYear", -1)
        endYear = jsonObject.getRequiredInt("endYear", -1)

        isGroupAdmin = jsonObject.getRequiredBoolean("isGroupAdmin", false)

        val strType = jsonObject
                .getRequiredString("type")
                .lowercase()

        // The lookup key is lowercased, so "House" and "house" reach the same entry.
        type = AppConfig.partSettings
                .almanaks[strType]
                ?: throw JSONException("Unknown ixvario type")

        // For types without a location, lat and lon stay at 0.0. The longitude is read from the
        // JSON key "long".
        if (type.hasLocation()) {
            this.lat = jsonObject.getRequiredDouble("lat", 0.0)
            this.lon = jsonObject.getRequiredDouble("long", 0.0)
        }
    }


    val yearRange: String?
        get() {
            // Example: start 1990 and end 2000 gives the yearRange string, start 1990 and end -1
            // gives the startYear string, and start 0 gives null even when an end year is set.
            if (startYear > 0) {
                if (endYear > 0) {
                    return AppContext.context.getString(Strings.yearRange, startYear, endYear)
                }
                return AppContext.context.getString(Strings.startYear, startYear)
            }
            return null
        }


    val displayTitle: String?
        get() {
            val yearRange = yearRange
            var title: String? = when (yearRange) {
                null -> null
                else -> AppContext.context.getString(Strings.titleWithYears, title, yearRange)
            }

            // The when yields null only when there is no year range, so this fallback shows the
            // plain title for items without a start year.
            if (title == null) {
                title = this.title
            }

            return title
        }

}
