/*
 * Renders a search text field whose text is owned by the caller: searchBar hands value and
 * onValueChange straight to BasicTextField, and its decoration box draws a search icon, a hint
 * while the text is empty, and a clear button once text exists. The clear button sends an empty
 * TextFieldValue through the same onValueChange, so the caller's state decides what is shown. The
 * Search IME action only clears focus, and autoFocus requests focus once after the field enters
 * composition.
 */
package app.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.resources.IconIds
import app.resources.Strings
import app.theme.AppTheme
import app.util.bringIntoViewAfterImeAnimation
import app.util.clickableRipple

@Composable
fun searchBar(
    modifier: Modifier = Modifier,
    hint: String? = null,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    autoFocus: Boolean = false
) {
    // remember keeps one FocusRequester across recompositions, so the requester focused in the
    // effect below is the one attached to the field.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val modifierToUse = modifier
        .textFieldStyle()
        .fillMaxWidth()
        .bringIntoViewAfterImeAnimation()
        .focusRequester(focusRequester)
    // The Search key only drops focus and runs no search itself, so callers react to value changes
    // instead.
    val keyboardActions = KeyboardActions(onSearch = {
        focusManager.clearFocus()
    })
    val keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search)
    BasicTextField(
        value = value,
        onValueChange = { onValueChange(it) },
        modifier = modifierToUse,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        decorationBox = { searchFieldDecorationBox(it, value.text.isEmpty(), hint, onValueChange) }
    )
    if (autoFocus)
        // Keyed on null, the effect runs once per entry into composition, not on every
        // recomposition.
        LaunchedEffect(null) {
            focusRequester.requestFocus()
        }
}

@Composable
private fun searchFieldDecorationBox(
    innerTextField: @Composable () -> Unit,
    isEmpty: Boolean,
    hint: String? = null,
    onValueChange: (TextFieldValue) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Image(
            painterResource(IconIds.searchIcon),
            contentDescription = null,
            modifier = Modifier.alpha(0.6f)
        )
        Spacer(Modifier.width(10.dp))
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterStart
        ) {
            // The hint is drawn before innerTextField, so the field sits on top of it at the same
            // start position.
            if (isEmpty) {
                Text(hint ?: stringResource(Strings.searchHint), color = AppTheme.colors.inputHint)
            }
            innerTextField()
        }
        if (!isEmpty) {
            Image(
                painterResource(IconIds.clear),
                contentDescription = null,
                modifier = Modifier
                    .wrapContentSize()
                    .clickableRipple(
                        bounded = false,
                        radius = 18.dp,
                        onClick = { onValueChange(TextFieldValue("")) }),
                colorFilter = ColorFilter.tint(AppTheme.colors.iconTint)
            )
        }
    }
}
