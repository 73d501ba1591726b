/*
 * Wraps the Material Button with app defaults from AppTheme: the theme shape, the theme button
 * colors, 12 dp padding and no elevation. When disabled, the modifier is clipped to the shape and
 * filled with the theme's disabled color before it is handed to Button. The whole button is
 * composed with minimum touch target enforcement switched off.
 */
package app.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import app.theme.AppTheme

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ZMButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    shape: Shape = AppTheme.shapes.button,
    border: BorderStroke? = null,
    colors: ButtonColors = ButtonDefaults.buttonColors(
        backgroundColor = AppTheme.colors.button,
        contentColor = AppTheme.colors.onButton,
        disabledBackgroundColor = AppTheme.colors.buttonDisabled,
        disabledContentColor = AppTheme.colors.onButtonDisabled
    ),
    contentPadding: PaddingValues = PaddingValues(12.dp),
    content: @Composable RowScope.() -> Unit
) {
    var m = modifier
    if(!enabled) {
        // Clipping comes before background, so the disabled color fills only the button shape
        // rather than its rectangular bounds. The caller's modifier stays ahead of both.
        m = m.clip(shape).background(
            color = AppTheme.colors.disabled
        )
    }
    // Turns off the minimum touch target size so the button keeps its own size
    CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
        Button(
            onClick = onClick,
            modifier = m,
            enabled = enabled,
            interactionSource = interactionSource,
            elevation = null,
            shape = shape,
            border = border,
            colors = colors,
            contentPadding = contentPadding,
            content = content
        )
    }
}
