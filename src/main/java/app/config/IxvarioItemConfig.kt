package app.config

import app.util.android.getRequiredBoolean
import app.util.android.getRequiredInt
import app.util.android.getRequiredString
import org.json.JSONObject
import parsing.ModelParser

class IxvarioItemConfig(
    val manageIxvarioItemUsersEnabled: Boolean = false,
    val ixvarioItemUserChangeRequestsEnabled: Boolean = false,
    val ixvarioItemGroupAdminInfoText: String = "",
    val newsMaxNumberOfImages: Int = 1,
) {
    /**
     * Callers parse through the companion, as IxvarioItemConfig.parse(json), which forwards to the
     * private parser object.
     */
    companion object : ModelParser<IxvarioItemConfig> by IxvarioItemConfigParser

    @Suppress("SpellCheckingInspection")
    private object IxvarioItemConfigParser : ModelParser<IxvarioItemConfig> {
        /**
         * The fallback values passed here match the constructor defaults, so parsed and
         * default-built configs agree. Change both together.
         */
        override fun parse(jsonObject: JSONObject): IxvarioItemConfig {
            return IxvarioItemConfig(
                manageIxvarioItemUsersEnabled = jsonObject.getRequiredBoolean(
                    key = "manageIxvarioItemUsersEnabled",
                    defaultValue = false,
                ),
                ixvarioItemUserChangeRequestsEnabled = jsonObject.getRequiredBoolean(
                    key = "ixvarioItemUserChangeRequestsEnabled",
                    defaultValue = false,
                ),
                ixvarioItemGroupAdminInfoText = jsonObject.getRequiredString(
                    key = "ixvarioItemGroupAdminInfoText",
                    defaultValue = "",
                ),
                newsMaxNumberOfImages = jsonObject.getRequiredInt(
                    key = "newsMaxNumberOfImages",
                    defaultValue = 1,
                ),
            )
        }
    }
}
