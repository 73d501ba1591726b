package suspensions

import app.util.android.getRequiredString
import org.json.JSONObject

/**
 * One entry of the suspensions list (GET suspensions).
 */
class Suspension(jsonObject: JSONObject) {
    val id: String = jsonObject.getRequiredString("id", "")
    val title: String = jsonObject.getRequiredString("title", "")
    val subtitle: String = jsonObject.getRequiredString("subtitle", "")
}
