package app.parser

import app.util.jsonObject
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

object ResponseParser {
    /**
     * The body read as a JSON object and given to [parseFunction]; null when there is no body or
     * it does not parse.
     */
    suspend fun parse(response: Response, parseFunction: (JSONObject) -> Any?): Any? {
        return try {
            response.body?.jsonObject()?.let(parseFunction)
        } catch (e: JSONException) {
            null
        }
    }
}
