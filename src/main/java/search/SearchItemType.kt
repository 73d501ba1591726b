package search

import app.core.AppConfig
import java.util.Locale
import org.json.JSONException

enum class SearchItemType(
    val apiValue: String,
) {
    USER("user"),
    CALENDAR("calendar"),
    NEWS("news"),
    IXVARIO("ixvario"),
    ;

    companion object {
        fun fromApiType(apiType: String): SearchItemType {
            // Locale.ROOT keeps case-insensitive matching independent of the device locale.
            val normalizedType = apiType.lowercase(Locale.ROOT)
            // Types not matching a fixed entry are ixvario types when configured as such
            return SearchItemType.entries.find { it.apiValue == normalizedType }
                ?: when (AppConfig.partSettings.almanaks[normalizedType]) {
                    // The type is neither a fixed entry nor a configured ixvario.
                    null -> throw JSONException("SearchItemType $apiType not found")
                    else -> IXVARIO
                }
        }
    }
}
