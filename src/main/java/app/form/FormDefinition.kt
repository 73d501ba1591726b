/*
 * Builds a form model from a JSON object: an id, title, button text and a list of parsed fields,
 * which fieldMap turns into an id-to-value map.
 */
package app.form

import app.util.android.getOptionalString
import app.util.android.getRequiredJsonArray
import app.util.android.getRequiredString
import app.util.mapObjectList
import org.json.JSONObject

/**
 * A form definition, parsed from JSON.
 */
class FormDefinition(jsonObject: JSONObject) {
    val id = jsonObject.getOptionalString("id")
    val title = jsonObject.getRequiredString("title", "")
    val submitButtonText = jsonObject.getRequiredString("submitButtonText", "")
    val formFields = jsonObject.getRequiredJsonArray("formFields").mapObjectList(failOnError = true) { FormField(it) }

    /**
     * If two fields share an id, associate keeps the later field's value.
     */
    fun fieldMap(): Map<String, Any?> =
            formFields.associate { it.id to it.toJsonValue() }
}
