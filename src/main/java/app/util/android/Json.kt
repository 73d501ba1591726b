/*
 * Reads typed values from org.json objects in two styles: Required getters return a value or throw
 * the JSONException from missingValueException, and Optional getters return null. Both treat an
 * absent key, an explicit JSON null and a value that cannot be converted alike. Booleans go
 * through a lenient reader that also accepts numbers. jsonObjectOf, putPairs and toJsonArray build
 * objects and arrays from arguments in order.
 */
package app.util.android

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Pairs are put in order, so a repeated key keeps its last value; org.json's put with a null value
 * removes the key.
 */
fun JSONObject.putPairs(vararg values: Pair<String, Any?>) {
    values.forEach {
        this.put(it.first, it.second)
    }
}

fun JSONObject.getRequiredJsonArray(name: String): JSONArray {
    // isNull is true both when the key is missing and when it holds JSON null.
    val value = if (!isNull(name)) {
        try {
            getJSONArray(name)
        } catch (e: JSONException) {
            null
        }
    } else {
        null
    }
    // A wrong type is caught above and ends here as null, so it throws the same message as a
    // missing key.
    return value ?: throw missingValueException(name)
}

fun JSONObject.getOptionalJsonArray(name: String): JSONArray? {
    if (!isNull(name)) {
        try {
            return getJSONArray(name)
        } catch (e: JSONException) {
            // wrong type: treated as missing
        }
    }
    return null
}

/**
 * defValue is returned when the key is absent, null or unconvertible; only without a default does
 * this throw. For example, {"a":null} with default false gives false.
 */
fun JSONObject.getRequiredBoolean(name: String, defValue: Boolean? = null): Boolean {
    var value = defValue
    if (!isNull(name)) {
        try {
            value = getBooleanLenient(name)
        } catch (e: JSONException) {
        }
    }
    return value ?: throw missingValueException(name)
}

fun JSONObject.getOptionalBoolean(name: String): Boolean? {
    if (!isNull(name)) {
        try {
            return getBooleanLenient(name)
        } catch (e: JSONException) {
        }
    }
    return null
}

/**
 * getDouble also parses numeric strings, so "2.5" gives 2.5.
 */
fun JSONObject.getRequiredDouble(name: String, defValue: Double? = null): Double {
    var value = defValue
    if (!isNull(name)) {
        try {
            value = getDouble(name)
        } catch (e: JSONException) {
        }
    }
    return value ?: throw missingValueException(name)
}

fun JSONObject.getOptionalDouble(name: String): Double? {
    if (!isNull(name)) {
        try {
            return getDouble(name)
        } catch (e: JSONException) {
        }
    }
    return null
}

/**
 * getInt truncates a fractional number, so 3.9 gives 3.
 */
fun JSONObject.getRequiredInt(name: String, defValue: Int? = null): Int {
    var value = defValue
    if (!isNull(name)) {
        try {
            value = getInt(name)
        } catch (e: JSONException) {
        }
    }
    return value ?: throw missingValueException(name)
}

fun JSONObject.getOptionalInt(name: String): Int? {
    if (!isNull(name)) {
        try {
            return getInt(name)
        } catch (e: JSONException) {
        }
    }
    return null
}

fun jsonObjectOf(vararg values: Pair<String, Any?>): JSONObject {
    return JSONObject().apply {
        this.putPairs(*values)
    }
}

fun JSONObject.getRequiredLong(name: String, defValue: Long? = null): Long {
    var value = defValue
    if (!isNull(name)) {
        try {
            value = getLong(name)
        } catch (e: JSONException) {
        }
    }
    return value ?: throw missingValueException(name)
}

fun JSONObject.getOptionalLong(name: String): Long? {
    if (!isNull(name)) {
        try {
            return getLong(name)
        } catch (e: JSONException) {
        }
    }
    return null
}

fun JSONObject.getRequiredJsonObject(name: String): JSONObject {
    val value = if (!isNull(name)) {
        try {
            getJSONObject(name)
        } catch (e: JSONException) {
            null
        }
    } else {
        null
    }
    return value ?: throw missingValueException(name)
}

fun JSONObject.getOptionalJsonObject(name: String): JSONObject? {
    if (!isNull(name)) {
        try {
            return getJSONObject(name)
        } catch (e: JSONException) {
        }
    }
    return null
}

fun JSONObject.getRequiredString(name: String, defValue: String? = null): String {
    var value = defValue
    if (!isNull(name)) {
        try {
            value = getString(name)
        } catch (e: JSONException) {
        }
    }
    return value ?: throw missingValueException(name)
}

/**
 * These delegate to the non-null Required getters, so they also throw on an absent or null value.
 */
fun JSONObject.getRequiredNullableString(name: String): String = getRequiredString(name)

fun JSONObject.getRequiredNullableInt(name: String): Int = getRequiredInt(name)

fun JSONObject.getRequiredNullableBoolean(name: String): Boolean = getRequiredBoolean(name)

fun JSONObject.getStringValue(name: String): String = getRequiredString(name)

/**
 * Returns defValue for an absent, null or unreadable key instead of throwing.
 */
fun JSONObject.getStringOrDefault(name: String, defValue: String): String = getRequiredString(name, defValue)

fun JSONObject.getStringOrNull(name: String): String? = getOptionalString(name)

fun JSONObject.getJSONObjectOrNull(name: String): JSONObject? = getOptionalJsonObject(name)

fun JSONObject.getOptionalString(name: String): String? {
    if (!isNull(name)) {
        try {
            return getString(name)
        } catch (e: JSONException) {
        }
    }
    return null
}

// accepts a boolean or a number (non-zero meaning true)
private fun JSONObject.getBooleanLenient(name: String): Boolean {
    // Tries a real boolean first, then falls back to a number read through getInt. For example, 1
    // gives true and 0 gives false; 0.5 truncates to 0 and so gives false.
    return try {
        this.getBoolean(name)
    } catch (e: JSONException) {
        try {
            getInt(name) != 0
        } catch (e: JSONException) {
            // Both attempts failed; this JSONException is caught by the calling getter and becomes
            // null or the default.
            throw newMissingException(name)
        }
    }
}

/**
 * Values are appended in argument order; no arguments give an empty array.
 */
fun toJsonArray(vararg values: JSONObject): JSONArray {
    val jsonArray = JSONArray()
    values.forEach {
        jsonArray.put(it)
    }

    return jsonArray
}

/**
 * Public, so callers can raise the same error message as the Required getters.
 */
fun missingValueException(name: String): Exception {
    return newMissingException(name)
}

private fun newMissingException(name: String): Exception {
    return JSONException("$name must exist, be the right type and cannot be null")
}
