/*
 * Holds the general app settings, which consist only of the onboarding flag, read from the
 * "onboardingEnabled" key with false as fallback.
 */
package app.config

import app.util.android.getRequiredBoolean
import org.json.JSONObject

class GeneralConfig(
    val onboardingEnabled: Boolean = false,
) {
    companion object {
        fun fromJson(jsonObject: JSONObject): GeneralConfig {
            return GeneralConfig(
                onboardingEnabled = jsonObject.getRequiredBoolean("onboardingEnabled", false),
            )
        }
    }
}
