/*
 * Wraps BasicTextField with the theme text style and a primary-colour cursor, and shows the text
 * at half opacity when disabled. The field is built once as a local lambda and placed either alone
 * or under a form label in a column. The caller's modifier goes to the field when there is no
 * label, and to the column when there is one, so it always lands on the outermost element. The
 * default keyboard options are built from keyboardCapitalization and keyboardType, and both are
 * ignored when keyboardOptions is passed.
 */
package app.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import app.theme.AppTheme

/**
 * The app's text input: theme text style and cursor colour; the look around the text comes from
 * [modifier] (e.g. textFieldStyle()) and [decorationBox]. With a [label] the label is shown above
 * the field.
 */
@Composable
fun ZMTextField(
    modifier: Modifier = Modifier,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    enabled: Boolean = true,
    singleLine: Boolean = true,
    label: String? = null,
    keyboardCapitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    keyboardType: KeyboardType = KeyboardType.Text,
    keyboardOptions: KeyboardOptions = KeyboardOptions(capitalization = keyboardCapitalization, keyboardType = keyboardType),
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    decorationBox: @Composable (innerTextField: @Composable () -> Unit) -> Unit = { innerTextField -> innerTextField() },
) {
    val textColor = if (enabled) AppTheme.colors.text else AppTheme.colors.text.copy(alpha = 0.5f)
    // A lambda, so both branches below place the same field with identical settings.
    val field: @Composable () -> Unit = {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = if (label == null) modifier else Modifier,
            enabled = enabled,
            textStyle = AppTheme.typography.regular.copy(color = textColor),
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            visualTransformation = visualTransformation,
            cursorBrush = SolidColor(AppTheme.colors.primary),
            decorationBox = decorationBox
        )
    }
    // Without a label, the field itself carries the caller's modifier.
    if (label == null) {
        field()
    } else {
        // With a label, the caller's modifier applies to the whole column, label included, and the
        // field inside gets a plain Modifier.
        Column(modifier) {
            // The label sits 5 dp above the field.
            formLabel(Modifier.padding(bottom = 5.dp), label)
            field()
        }
    }
}
