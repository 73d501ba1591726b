/*
 * Builds form pieces on the app theme: a dimmed caption label that can carry a required marker, a
 * themed text field, and a column that stacks the two. labeledField calls formLabel, which gets
 * its styled text from requiredLabelText, and then renders whatever field lambda the caller
 * passes, typically formTextField. formTextField keeps no state of its own. The caller owns the
 * TextFieldValue and must pass each onValueChange result back in, or typed text will not appear.
 */
package app.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppTheme
import app.util.bringIntoViewAfterImeAnimation

@Composable
fun formLabel(modifier: Modifier = Modifier, text:String, fontSize: TextUnit = 12.sp, required: Boolean = false) {
    // The label is drawn at 70% opacity over the caption style, and fontSize overrides the size
    // from that style.
    Text(
        requiredLabelText(text, required),
        style = AppTheme.typography.caption,
        fontSize = fontSize,
        modifier =  modifier.alpha(0.7f)
    )
}

// Appends a red " *" marker to the label when the field is required.
fun requiredLabelText(text: String, required: Boolean): AnnotatedString {
    return buildAnnotatedString {
        append(text)
        if (required) {
            withStyle(SpanStyle(color = Color.Red)) { append(" *") }
        }
    }
}

/**
 * minLines must be at least 1 and no greater than maxLines, or BasicTextField throws. When
 * singleLine is true, the field stays on one line whatever these values are.
 */
@Composable
fun formTextField(modifier: Modifier = Modifier, textFieldValue: TextFieldValue, onValueChange: (TextFieldValue) -> Unit = { },
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Default, autoCorrect: Boolean = true, enabled: Boolean = true,
    singleLine: Boolean = true, minLines: Int = 1, maxLines: Int = Int.MAX_VALUE,
    decorationBox: @Composable (innerTextField: @Composable () -> Unit) -> Unit = { innerTextField -> innerTextField() },
) {

    val focusManager = LocalFocusManager.current
    // A disabled field reuses the theme text color at half alpha instead of a separate disabled
    // color, so a fully opaque theme color shows at 0.5 alpha.
    val textColor = if (enabled) AppTheme.colors.text else AppTheme.colors.text.copy(alpha = 0.5f)
    val textStyle = AppTheme.typography.body1.copy(color = textColor, fontSize = 16.sp)
    // onDone runs only when imeAction is Done, and onNext only when it is Next. This lets callers
    // choose between clearing focus and moving focus down to the next field. The caller's modifier
    // comes first in the chain, ahead of fillMaxWidth, textFieldStyle and
    // bringIntoViewAfterImeAnimation.
    BasicTextField(
        value = textFieldValue,
        onValueChange = onValueChange,
        enabled = enabled,
        modifier = modifier
            .fillMaxWidth()
            .textFieldStyle(enabled)
            .bringIntoViewAfterImeAnimation(),
        textStyle = textStyle,
        keyboardOptions = KeyboardOptions(
            capitalization = capitalization,
            autoCorrect = autoCorrect,
            keyboardType = keyboardType,
            imeAction = imeAction
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                focusManager.clearFocus()
            },
            onNext = {
                focusManager.moveFocus(FocusDirection.Down)
            }
        ),
        singleLine = singleLine,
        minLines = minLines,
        maxLines = maxLines,
        decorationBox = decorationBox
    )
}

@Composable
fun labeledField(modifier: Modifier = Modifier, labelModifier: Modifier = Modifier, labelText: String, required: Boolean = false,
    field: @Composable () -> Unit
) {

    // The 5.dp bottom padding comes before labelModifier in the chain. A caller's modifier
    // therefore applies inside that gap rather than replacing it.
    Column(modifier = modifier){
        formLabel(
            Modifier
                .padding(bottom = 5.dp)
                .then(labelModifier),
            labelText,
            required = required
        )
        field()
    }

}
