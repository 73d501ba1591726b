/*
 * Parses a JSON description of one form input into a typed field model, holds the user's current
 * answer, and turns that answer back into a JSON-ready value. The constructor reads the shared
 * keys, then switches on the lowercased "type" string to build one FieldType variant, seeding
 * value for some variants. Callers write value using the Kotlin type each variant reads back;
 * toJsonValue and isValid both read it through safe casts, so a value of the wrong type counts as
 * empty rather than throwing. MenuOption and ChoiceOption objects are built from a field's
 * "options" array.
 */
package app.form

import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import java.io.File
import java.time.OffsetDateTime
import app.util.android.getOptionalJsonArray
import app.util.android.getOptionalString
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredInt
import app.util.android.getRequiredJsonArray
import app.util.android.getRequiredString
import app.util.android.jsonObjectOf
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import picker.GenderOption
import app.util.formatWithPattern
import app.util.mapObjectList
import app.util.parseDate
import app.form.FormField.FieldType.*

class FormField(jsonObject: JSONObject) {
    val id = jsonObject.getRequiredString("id")
    val label = jsonObject.getRequiredString("label", "")
    val description = jsonObject.getOptionalString("description")
    val isRequired = jsonObject.getRequiredBoolean("isRequired", false)
    private val sortOrder = jsonObject.getRequiredInt("sortOrder", 0)
    val type: FieldType

    // Holds the current answer. It stays null until set, except for menu, checkboxes and stepper
    // fields, which init seeds with an empty MenuValue, an empty CheckboxesValue or 0.
    var value: Any? = null

    init {
        // Lowercasing makes type matching case-insensitive, so "Menu-Field" selects the
        // "menu-field" branch. Any unmatched string throws JSONException, so an unknown type
        // rejects the whole field.
        val stringType = jsonObject.getRequiredString("type").lowercase()
        type = when (stringType) {
            "menu-field" -> {
                value = MenuValue()
                MenuField(
                    options = jsonObject.getOptionalJsonArray("options")?.mapObjectList { MenuOption(it) } ?: emptyList(),
                    placeholder = jsonObject.getRequiredString("placeholder", ""),
                    menuButtonTitle = jsonObject.getOptionalString("menuButtonTitle"),
                    menuUrl = jsonObject.getOptionalString("menuUrl"),
                    menuTitle = jsonObject.getOptionalString("menuTitle")
                )
            }
            "single-line-text-field" -> {
                // Only "email" and "number" pick special keyboards; anything else gives Text.
                // Capitalization falls back to Sentences unless the key is exactly "characters",
                // "words" or "none".
                SingleLineTextField(
                    keyboardType = when (jsonObject.getRequiredString("keyboardType", "")) {
                        "email" -> KeyboardType.Email
                        "number" -> KeyboardType.Number
                        else -> KeyboardType.Text
                    },
                    capitalization = when (jsonObject.getRequiredString("capitalization", "")) {
                        "characters" -> KeyboardCapitalization.Characters
                        "words" -> KeyboardCapitalization.Words
                        "none" -> KeyboardCapitalization.None
                        else -> KeyboardCapitalization.Sentences
                    },
                    autocorrectionDisabled = jsonObject.getRequiredBoolean("autocorrectionDisabled", false)
                )
            }
            "radio-buttons-field" -> {
                // A missing "options" array yields an empty list here. Dropdown and arrival-time
                // fields instead require the array and reject it when empty.
                RadioButtonsField(
                    jsonObject.getOptionalJsonArray("options")?.mapObjectList { ChoiceOption(it) } ?: emptyList()
                )
            }
            "checkboxes-field" -> {
                value = CheckboxesValue()
                CheckboxesField(
                    jsonObject.getOptionalJsonArray("options")?.mapObjectList { ChoiceOption(it) } ?: emptyList()
                )
            }
            "checkbox-field" -> {
                CheckboxField(jsonObject.getRequiredString("checkboxText", ""))
            }
            "dropdown-field" -> {
                // The options array is required, and an empty one throws. A field built this way
                // therefore always has at least one option.
                val options = jsonObject.getRequiredJsonArray("options").let { array ->
                    array.mapObjectList { ChoiceOption(it) }
                }
                if (options.isEmpty()) throw JSONException("Dropdown field has no options!")
                PickerField(options)
            }
            "stepper-field" -> {
                value = 0
                StepperField
            }
            "image-upload-field" -> ImageUploadField
            "multi-line-text-field" -> MultiLineTextField
            "arrivaltime-field" -> {
                // This "arrivaltime-field" branch builds DropdownField, while "dropdown-field"
                // above builds PickerField. Both apply the same non-empty check.
                val options = jsonObject.getRequiredJsonArray("options").let { array ->
                    array.mapObjectList { ChoiceOption(it) }
                }
                if (options.isEmpty()) throw JSONException("Dropdown field has no options!")
                DropdownField(options)
            }
            "date-picker-field" -> {
                val startDate = jsonObject.getOptionalString("startDate")
                // Without "startDate", the start date is the current time at the moment of
                // parsing.
                DatePickerField(
                    startDate?.parseDate() ?: OffsetDateTime.now()
                )
            }
            else -> throw JSONException("Unknown form field type: $stringType")
        }
    }

    // Maps value to what a JSON body expects. Choice types yield the selected option's id, and
    // dates yield a "yyyy-MM-dd" string. Checkbox groups and menus yield an empty JSONArray rather
    // than null, and a stepper with no Int value yields 0. Image uploads return the File object
    // itself, not a JSON value.
    fun toJsonValue(): Any? {
        return when (type) {
            is DropdownField,
            is PickerField,
            is RadioButtonsField -> (value as? ChoiceOption)?.id
            is CheckboxesField -> (value as? CheckboxesValue)?.toJson() ?: JSONArray()
            is CheckboxField -> value as? Boolean
            is DatePickerField -> (value as? OffsetDateTime)?.formatWithPattern("yyyy-MM-dd")
            is ImageUploadField -> value as? File
            is MenuField -> (value as? MenuValue)?.toJson() ?: JSONArray()
            is MultiLineTextField,
            is SingleLineTextField -> value as? String
            is StepperField -> (value as? Int) ?: 0
        }
    }

    // Fields that are not required always pass. Required fields need a meaningful answer: a text
    // of "  " fails the isNotBlank check, a stepper at 0 fails, and a single checkbox passes only
    // when value is exactly true.
    val isValid get(): Boolean {
        if (!isRequired) return true
        return when (type) {
            is DropdownField,
            is DatePickerField,
            is PickerField,
            is ImageUploadField,
            is RadioButtonsField ->
                value != null
            is CheckboxField -> value == true
            is CheckboxesField -> (value as? CheckboxesValue)?.hasSelection() == true
            is MenuField -> (value as? MenuValue)?.hasOptions() == true
            is MultiLineTextField,
            is SingleLineTextField -> (value as? String)?.isNotBlank() == true
            is StepperField -> (value as? Int ?: 0) > 0
        }
    }

    // Because the interface is sealed, the when expressions in toJsonValue and isValid are
    // exhaustive without an else branch. Adding a variant makes both fail to compile until they
    // handle it.
    sealed interface FieldType {
        data class SingleLineTextField(
            val keyboardType: KeyboardType,
            val capitalization: KeyboardCapitalization,
            val autocorrectionDisabled: Boolean
        ) : FieldType

        object MultiLineTextField : FieldType

        data class PickerField(val options: List<ChoiceOption>) : FieldType

        data class DatePickerField(val startDate: OffsetDateTime) : FieldType

        data class RadioButtonsField(val options: List<ChoiceOption>) : FieldType

        data class CheckboxField(val checkboxText: String) : FieldType

        object ImageUploadField : FieldType

        data class DropdownField(val options: List<ChoiceOption>) : FieldType

        object StepperField : FieldType

        data class CheckboxesField(val options: List<ChoiceOption>) : FieldType

        data class MenuField(
            val options: List<MenuOption>,
            val placeholder: String,
            val menuButtonTitle: String?,
            val menuUrl: String?,
            val menuTitle: String?
        ) : FieldType
    }

    class MenuValue(
        val menuOptions: List<MenuOption> = ArrayList()
    ) {
        /**
         * Emits one {"id", "value"} object per menu option, in list order. An option whose value
         * is not an Int is written as 0.
         */
        fun toJson(): Any {
            val jsonArray = JSONArray()
            for (option in menuOptions) {
                jsonArray.put(
                    jsonObjectOf(
                        "id" to option.id,
                        "value" to (option.value as? Int ?: 0)
                    )
                )
            }
            return jsonArray
        }

        fun hasOptions(): Boolean {
            return menuOptions.isNotEmpty()
        }
    }

    // selectedOptions is replaced as a whole rather than mutated. ChoiceOption does not override
    // equals, so set membership compares instances. Selections must therefore reuse the
    // ChoiceOption objects from the field's options.
    class CheckboxesValue(
        var selectedOptions: Set<ChoiceOption> = emptySet()
    ) {
        fun toJson(): Any {
            // Serializes only the ids, in the set's iteration order. An empty selection gives [].
            return JSONArray(selectedOptions.map { it.id })
        }

        fun hasSelection(): Boolean {
            return selectedOptions.isNotEmpty()
        }
    }

    class MenuOption(jsonObject: JSONObject) {
        val id = jsonObject.getRequiredString("id")
        val label = jsonObject.getRequiredString("label", "")
        private val sortOrder = jsonObject.getRequiredInt("sortOrder", 0)

        private val kind: MenuItemKind
        /**
         * Starts as 0 for stepper items and is read as an Int by MenuValue.toJson.
         */
        var value: Any?
        var defaultValue: Any? = null

        enum class MenuItemKind {
            StepperField,
        }

        init {
            // Only stepper-field menu items are supported
            val stringType = jsonObject.getRequiredString("type").lowercase()
            // Any other item type throws JSONException. That exception propagates out of
            // mapObjectList, so the enclosing menu field fails to parse.
            when (stringType) {
                "stepper-field" -> {
                    this.kind = MenuItemKind.StepperField
                    this.value = 0
                }
                else -> throw JSONException("Unknown form field type: $stringType")
            }
        }
    }

    // title is the "value" string, so the display text and the submitted id come from different
    // keys. For example, {"id":"m","value":"Male"} shows "Male" but serializes as "m".
    class ChoiceOption(jsonObject: JSONObject) : GenderOption {
        override val title: String get() = value

        override val id = jsonObject.getRequiredString("id")
        val value = jsonObject.getRequiredString("value")
        private val sortOrder = jsonObject.getRequiredInt("sortOrder", 0)
    }
}
