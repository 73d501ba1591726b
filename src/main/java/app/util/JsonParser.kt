package app.util

import org.json.JSONObject

/** Builds a model from its JSON object; a model's companion object usually is its parser. */
interface JsonParser<T> {
    fun parse(jsonObject: JSONObject): T
}
