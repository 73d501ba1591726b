/*
 * Turns org.json arrays into Kotlin lists and back. parseObjectList hands each entry to the parser
 * through mapObjectList, which walks the indices in order, keeps only object entries and collects
 * the converted items. A conversion error is logged, then either swallowed or rethrown depending
 * on failOnError, and failOnEmpty turns an empty result into an error. toStringList applies the
 * same swallow-or-rethrow rule to string entries.
 */
package app.util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun <T> JSONArray.parseObjectList(parsable: JsonParser<T>, failOnError: Boolean = false, failOnEmpty: Boolean = false)
        = mapObjectList(failOnError, failOnEmpty) { parsable.parse(it) }

fun <T> JSONArray.mapObjectList(
        failOnError: Boolean = false,
        failOnEmpty: Boolean = false,
        convert: (JSONObject) -> T
): List<T> {
    val result = arrayListOf<T>()

    for (i in 0 until length()) {
        // optJSONObject gives null for entries that are not objects, so they are skipped without
        // counting as errors; for example, [{...}, 5, {...}] yields at most two items.
        optJSONObject(i)?.let { jsonObject ->
            try {
                result += convert(jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
                if (failOnError) {
                    throw e
                }
            }
        }
    }

    // Checked after the loop, so input where every entry was skipped or failed also throws here.
    if (failOnEmpty && result.isEmpty()) {
        throw JSONException("Empty list cannot happen while parsing json array")
    }

    return result
}

/**
 * Converts a list of strings to a JSONArray
 */
fun toJsonArray(values: List<String>) = JSONArray().apply {
    @Suppress("LoopToCallChain")
    for (value in values) {
        put(value)
    }
}

fun JSONObject.parseObject(parsable: JsonParser<*>) = transformObject { parsable.parse(it) }

fun JSONObject.transformObject(convert: (JSONObject) -> Any?) = convert(this)

fun JSONArray.toStringList(failOnError: Boolean = false): ArrayList<String> {
    val result = arrayListOf<String>()

    for (i in 0 until length()) {
        try {
            result.add(getString (i))
        } catch (e: JSONException) {
            if (failOnError) {
                throw e
            }
        }
    }

    return result
}
