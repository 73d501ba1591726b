/*
 * Turns the fields of a FieldState into Compose inputs, one kind per field type, and draws the
 * form's image-source sheet, date picker and alert. Each input writes through one setter that
 * stores the value on the FormField, mirrors it in local state so the input redraws, and then
 * calls updateValid. Inputs that need a dialog hand the field and a result callback to the
 * FieldState, which reports the chosen value back through that same setter. The invoke operator
 * draws the dialogs and FormFields draws the inputs, so a screen uses both.
 */
package form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.compose.DatePickerFormAlert
import app.compose.ImagePickerBottomSheet
import app.compose.LabeledCheckBox
import app.compose.LabeledRadioButton
import app.compose.MultiSelectInputField
import app.compose.UploadPhotoField
import app.compose.ZMAlertForHandler
import app.compose.ZMDatePickerButton
import app.compose.formTextField
import app.compose.labeledField
import app.form.FormField
import app.form.FormField.FieldType
import app.theme.AppTheme
import java.io.File
import java.time.OffsetDateTime

/**
 * Draws the fields of the form that a [FieldState] holds, one input per field type, and the
 * dialogs the fields open (image source sheet, date picker, alerts). Every input writes the
 * field's value and then lets the form state re-check validity.
 */
object FormFieldsView {

    /** The image source sheet and the dialogs of the form, drawn above the form. */
    @Composable
    operator fun invoke(formHandler: FieldState) {
        // The sheet is drawn before the alert.
        FormFieldImagePickerBottomSheet(formHandler)
        FormFieldAlert(formHandler)
    }

    @Composable
    fun FormFields(modifier: Modifier = Modifier, formHandler: FieldState) {
        Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(20.dp)) {
            // Fields appear in the order of formHandler.options, 20dp apart, each wrapped in a
            // label that shows the field's label and required flag.
            formHandler.options.forEach { field ->
                labeledField(
                    modifier = Modifier.fillMaxWidth(),
                    labelText = field.label,
                    required = field.isRequired
                ) {
                    FormFieldInput(field, formHandler)
                }
            }
        }
    }

    @Composable
    fun FormFieldImagePickerBottomSheet(formHandler: FieldState) {
        // Each choice first hides the sheet by clearing pickerShown. Camera then calls
        // observeAlerts, and gallery calls dismissPhotoPicker.
        ImagePickerBottomSheet(
            visible = formHandler.pickerShown,
            onOutsidePressed = { formHandler.pickerShown = false },
            onCameraPressed = {
                formHandler.pickerShown = false
                formHandler.observeAlerts()
            },
            onGalleryPressed = {
                formHandler.pickerShown = false
                formHandler.dismissPhotoPicker()
            }
        )
    }

    @Composable
    fun FormFieldAlert(formHandler: FieldState) {
        DatePickerFormAlert(formHandler)
        // The alert is drawn only when it is set and its isVisible is true.
        formHandler.alert?.takeIf { it.isVisible }?.let { ZMAlertForHandler(it) }
    }

    @Composable
    private fun FormFieldInput(field: FormField, formHandler: FieldState) {
        // The field's value is a plain property, so the shown value is kept in state here.
        var value by remember(field) { mutableStateOf(field.value) }
        // Order matters: the field gets the value before updateValid runs, so the validity check
        // sees the new value. The local state is also set, so the input redraws.
        val setValue: (Any?) -> Unit = {
            field.value = it
            value = it
            formHandler.updateValid()
        }

        when (val type = field.type) {
            is FieldType.SingleLineTextField, FieldType.MultiLineTextField -> {
                // Keeps a TextFieldValue so the cursor and selection survive typing. It starts
                // from field.value when that is a String, else from an empty string, and resets
                // when a different field object arrives.
                var text by remember(field) { mutableStateOf(TextFieldValue((field.value as? String) ?: "")) }
                // Only SingleLineTextField carries capitalization, keyboard type and
                // autocorrection settings. A multi-line field falls back to Sentences, Text,
                // autocorrect on, the default IME action and at least 4 lines.
                val singleLine = type is FieldType.SingleLineTextField
                formTextField(
                    modifier = Modifier.fillMaxWidth(),
                    textFieldValue = text,
                    onValueChange = {
                        text = it
                        setValue(it.text)
                    },
                    capitalization = (type as? FieldType.SingleLineTextField)?.capitalization
                        ?: androidx.compose.ui.text.input.KeyboardCapitalization.Sentences,
                    keyboardType = (type as? FieldType.SingleLineTextField)?.keyboardType
                        ?: androidx.compose.ui.text.input.KeyboardType.Text,
                    imeAction = if (singleLine) ImeAction.Next else ImeAction.Default,
                    autoCorrect = (type as? FieldType.SingleLineTextField)?.autocorrectionDisabled != true,
                    singleLine = singleLine,
                    minLines = if (singleLine) 1 else 4
                )
            }
            is FieldType.RadioButtonsField -> Column {
                // An option counts as checked when its id matches the stored ChoiceOption's id,
                // not when it is the same object.
                type.options.forEach { option ->
                    LabeledRadioButton(
                        checked = (value as? FormField.ChoiceOption)?.id == option.id,
                        onClick = { setValue(option) }
                    ) {
                        Text(text = option.title, style = AppTheme.typography.body)
                    }
                }
            }
            is FieldType.CheckboxesField -> {
                // A value that is not a CheckboxesValue is treated as nothing selected.
                val selected = (value as? FormField.CheckboxesValue)?.selectedOptions ?: emptySet()
                CheckboxesView(
                    options = type.options,
                    selectedOptions = selected.toList(),
                    onSelectItem = { option ->
                        val newSelection = if (selected.any { it.id == option.id }) {
                            // Toggles by id. With A and B selected, tapping B leaves only A, and
                            // tapping C gives A, B and C.
                            selected.filterNot { it.id == option.id }.toSet()
                        } else {
                            selected + option
                        }
                        setValue(FormField.CheckboxesValue(newSelection))
                    }
                )
            }
            is FieldType.CheckboxField -> LabeledCheckBox(
                checked = value == true,
                onCheckedChange = { setValue(it) }
            ) {
                // Draws the type's checkboxText beside the box. A value other than true shows the
                // box unchecked.
                Text(text = type.checkboxText, style = AppTheme.typography.body)
            }
            is FieldType.PickerField, is FieldType.DropdownField -> MultiSelectInputField(
                modifier = Modifier.fillMaxWidth(),
                onClick = { formHandler.showOptionsDialog(field) { setValue(it) } },
                text = (value as? FormField.ChoiceOption)?.title ?: "",
                placeholder = stringResource(app.R.string.select)
            )
            is FieldType.MenuField -> MultiSelectInputField(
                modifier = Modifier.fillMaxWidth(),
                onClick = { formHandler.showFieldPicker(field) { setValue(field.value) } },
                text = (value as? FormField.MenuValue)?.menuOptions?.joinToString { it.label } ?: "",
                placeholder = type.placeholder
            )
            is FieldType.DatePickerField -> ZMDatePickerButton(
                time = value as? OffsetDateTime,
                onClick = {
                    formHandler.showDatePicker((value as? OffsetDateTime) ?: type.startDate) { setValue(it) }
                }
            )
            // Deleting stores null. A value that is not a File shows as no photo.
            FieldType.ImageUploadField -> UploadPhotoField(
                photoFile = value as? File,
                onAddClicked = { formHandler.pickPhoto { setValue(it) } },
                onDeleteClicked = { setValue(null) }
            )
            // A value that is not an Int shows as 0.
            FieldType.StepperField -> StepperView(
                value = (value as? Int) ?: 0,
                onValueChanged = { setValue(it) }
            )
        }
    }
}
