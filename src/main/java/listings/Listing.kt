package listings

import app.util.android.getRequiredNullableString
import org.json.JSONObject

/** A listing as the dashboard parses it; only its id is read. */
class Listing(jsonObject: JSONObject) {
    val id: String = jsonObject.getRequiredNullableString("id")
}
