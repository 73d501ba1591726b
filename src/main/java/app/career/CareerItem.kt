package app.career

import app.util.android.getOptionalString
import app.util.android.getRequiredString
import org.json.JSONObject

/**
 * One career offer (GET career-items/{id}, or an item of a careers category). The JSON has the
 * shape of a deal item: id, title, subtitle, description (HTML), image, buttonLabel, buttonURL.
 */
class CareerItem(jsonObject: JSONObject) {
    val id: String = jsonObject.getRequiredString("id", "")
    val title: String = jsonObject.getRequiredString("title", "")
    val subtitle: String = jsonObject.getRequiredString("subtitle", "")
    val htmlText: String = jsonObject.getRequiredString("description", "")
    val imageUrl: String? = jsonObject.getOptionalString("image")
    val buttonTitle: String? = jsonObject.getOptionalString("buttonLabel")
    val url: String? = jsonObject.getOptionalString("buttonURL")
}
