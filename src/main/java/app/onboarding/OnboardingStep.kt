package app.onboarding

import app.form.FormDefinition
import app.util.android.getOptionalString
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredJsonObject
import app.util.android.getRequiredString
import org.json.JSONObject

/**
 * Onboarding step
 *
 * @param jsonObject JSON to parse step from.
 */
class OnboardingStep(jsonObject: JSONObject) {

    /**
     * Identifier of step.
     */
    private val id = jsonObject.getRequiredString("id")

    /**
     * Title of step.
     */
    val title = jsonObject.getRequiredString("title")

    /**
     * Description of step.
     */
    val description = jsonObject.getRequiredString("description", "")

    /**
     * Title of button.
     */
    val buttonTitle = jsonObject.getRequiredString("buttonTitle", "")

    /**
     * Whether this step is required.
     */
    val required = jsonObject.getRequiredBoolean("required")

    /**
     * Url for image to be shown.
     */
    val imageUrl = jsonObject.getOptionalString("imageUrl")

    /**
     * Form of step.
     */
    val form = FormDefinition(jsonObject.getRequiredJsonObject("form"))
}
