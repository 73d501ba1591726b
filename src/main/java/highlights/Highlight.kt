package highlights

import app.util.android.getRequiredNullableString
import org.json.JSONObject

/** A highlight as the dashboard parses it; only its id is read. */
class Highlight(jsonObject: JSONObject) {
    val id: String = jsonObject.getRequiredNullableString("id")
}
