/*
 * Builds the dating settings from a JSON object through the companion, which serves as the
 * JsonParser for this type.
 */
package app.config

import app.util.JsonParser
import app.util.android.getRequiredString
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredInt
import org.json.JSONObject

data class DatingConfig(
    val maxNumberOfMedia: Int = 5,
    val maxNumberOfSuggestionsText: String = "",
    val reportInstructionsText: String = "",
    val maxNumberOfReportImages: Int = 5,
    val isReportingWhileSwipingEnabled: Boolean = false,
) {
    companion object : JsonParser<DatingConfig?> {
        /**
         * Each fallback passed here equals the matching constructor default, so keep both in step;
         * the boolean is read from the key "reportingWhileSwipingEnabled", without the "is" prefix
         * of the property.
         */
        override fun parse(jsonObject: JSONObject): DatingConfig = DatingConfig(
            maxNumberOfMedia = jsonObject.getRequiredInt("maxNumberOfMedia", defValue = 5),
            maxNumberOfSuggestionsText = jsonObject.getRequiredString("maxNumberOfSuggestionsText", ""),
            reportInstructionsText = jsonObject.getRequiredString("reportInstructionsText", ""),
            maxNumberOfReportImages = jsonObject.getRequiredInt("maxNumberOfReportImages", defValue = 5),
            isReportingWhileSwipingEnabled = jsonObject.getRequiredBoolean("reportingWhileSwipingEnabled", false),
        )
    }
}
