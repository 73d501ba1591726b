package app.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import app.theme.AppTheme

/**
 * Decoration of a text field: shows [placeholder] while [text] is empty, under the field itself.
 */
@Composable
fun TextFieldPlaceholderBox(
    text: String,
    placeholder: String,
    innerTextField: @Composable () -> Unit,
) {
    Box {
        if (text.isEmpty()) {
            Text(text = placeholder, color = AppTheme.colors.inputHint, style = AppTheme.typography.regular)
        }
        innerTextField()
    }
}
