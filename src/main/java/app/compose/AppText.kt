/*
 * Wraps Material Text so callers pass just the string and an optional modifier, while colour,
 * alignment and typography come fixed from AppTheme.
 */
package app.compose

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import app.theme.AppTheme

/**
 * Running text in the theme's regular body style, centred.
 */
@Composable
fun AppText(modifier: Modifier = Modifier, text: String) {
    Text(
        text = text,
        modifier = modifier,
        color = AppTheme.colors.text,
        textAlign = TextAlign.Center,
        style = AppTheme.typography.regular
    )
}
