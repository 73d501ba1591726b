/*
 * Parses one dashboard section from JSON, lowercasing its "type" before lookup so that "News" and
 * "NEWS" both resolve to News; the title may be null.
 */
package app.config

import app.util.android.getOptionalString
import app.util.android.getRequiredString
import org.json.JSONObject

data class DashboardStructureItem(
    val type: DashboardStructureType,
    val title: String?,
) {
    companion object {
        fun fromJson(jsonObject: JSONObject): DashboardStructureItem {
            val type = DashboardStructureType.fromType(
                jsonObject.getRequiredString("type").lowercase()
            )
            val title = jsonObject.getOptionalString("title")
            return DashboardStructureItem(
                type = type,
                title = title,
            )
        }
    }
}
