/*
 * Sends a JSONObject list as one text part; a null list omits it.
 */
package network.params

import app.util.android.toJsonArray
import org.json.JSONObject

class JsonArrayParameter(key: String, list: List<JSONObject>?) : StringParameter(key, list?.let{ toJsonArray(*it.toTypedArray()).toString()})
