/*
 * Draws one Text for empty states, defaulting to the shared empty-text string in the theme's body
 * style and secondary colour, centred; only the modifier is required.
 */
package app.compose

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import app.resources.Strings
import app.theme.AppTheme

@Composable
fun drawEmptyText(
    modifier: Modifier,
    text: String = stringResource(Strings.emptyText),
    style: TextStyle = AppTheme.typography.body,
    color: Color = AppTheme.colors.secondaryText,
    textAlign: TextAlign = TextAlign.Center
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        style = style,
        textAlign = textAlign
    )
}
