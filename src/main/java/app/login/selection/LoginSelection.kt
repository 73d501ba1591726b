/*
 * Holds the member and alumnus image strings read from a JSON object through getRequiredString.
 */
package app.login.selection

import org.json.JSONObject
import app.util.android.getRequiredString

class LoginSelection(jsonObject: JSONObject) {
    val memberImage: String = jsonObject.getRequiredString("memberImage", "")
    val alumnusImage: String = jsonObject.getRequiredString("alumnusImage", "")
}
