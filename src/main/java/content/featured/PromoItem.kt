/*
 * Reads one promotional entry from a JSONObject. The title, subtitle and description are read as
 * required strings, the id as an optional string, and the button label, button URL and image as
 * nullable strings.
 */
package content.featured

import app.util.android.getOptionalString
import app.util.android.getRequiredString
import app.util.android.getStringOrNull
import org.json.JSONObject

class PromoItem(jsonObject: JSONObject) {

    val id = jsonObject.getOptionalString("id")

    val title = jsonObject.getRequiredString("title", "")

    val subtitle = jsonObject.getRequiredString("subtitle", "")

    val description = jsonObject.getRequiredString("description", "")

    val buttonLabel = jsonObject.getStringOrNull("buttonLabel")

    /**
     * The JSON key is spelled buttonURL.
     */
    val buttonUrl = jsonObject.getStringOrNull("buttonURL")

    val image = jsonObject.getStringOrNull("image")

}
