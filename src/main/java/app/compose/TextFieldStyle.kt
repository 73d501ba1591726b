package app.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.unit.dp
import app.core.AppSpacing
import app.theme.AppTheme

/**
 * The look of an input field: the input background and a thin border in the input shape, with
 * [contentPadding] inside. A disabled field gets the disabled input background.
 */
fun Modifier.textFieldStyle(
    enabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(AppSpacing.inputPadding)
): Modifier = composed {
    val colors = AppTheme.colors
    val shape = AppTheme.shapes.input
    this
        .border(1.dp, colors.divider, shape)
        .background(if (enabled) colors.inputBackground else colors.inputDisabledBackground, shape)
        .padding(contentPadding)
}
