package app.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue

/** [field] below its label; with [showLabel] false the label is left out. */
@Composable
fun FormLabel(label: String, showLabel: Boolean, field: @Composable () -> Unit) {
    if (showLabel) labeledField(labelText = label, field = field) else field()
}

/** A [formTextField] with its label (see [FormLabel]). */
@Composable
fun FormTextField(
    label: String,
    showLabel: Boolean,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    inputType: KeyboardCapitalization = KeyboardCapitalization.None,
    singleLineText: Boolean = true,
    minLines: Int = 1
) = FormLabel(label, showLabel) {
    formTextField(textFieldValue = value, onValueChange = onValueChange, capitalization = inputType,
        singleLine = singleLineText, minLines = minLines)
}

/** A field showing the picked [value] (or [placeholder]) that opens a picker on tap. */
@Composable
fun PickerInputField(onClick: () -> Unit, value: String, placeholder: String) =
    MultiSelectInputField(onClick = onClick, text = value, placeholder = placeholder)
