/*
 * Draws a checkbox icon beside caller-supplied label content, making the whole row toggle it when
 * a change callback is given. LabeledCheckBox clips, pads and optionally makes clickable the
 * caller's modifier. It passes the checked state and an optional tint to CheckBox, and wraps the
 * label in the theme's body text style. CheckBox picks the checked or unchecked icon and tints it
 * only when checked.
 */
package app.compose

import androidx.compose.ui.Alignment
import app.resources.IconIds
import app.theme.AppTheme
import app.util.conditional
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun LabeledCheckBox(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    alignment: Alignment.Vertical = Alignment.CenterVertically,
    spacing: Dp = 3.dp,
    tinted: Boolean = true,
    labelContent: @Composable () -> Unit,
    ) {
    // A null callback leaves the row non-clickable, so the box is display-only.
    val interactive = (onCheckedChange != null)

    val clickableModifier = modifier
        .clip(AppTheme.shapes.small)
        .conditional(interactive) {
            clickable {
                // Reports the toggled value; no state is kept here, so the caller must pass it
                // back as checked for the icon to change.
                onCheckedChange?.invoke(!checked)
            }
        }
        .defaultMinSize(minWidth = 30.dp)
        .padding(4.dp)

    Row(
        modifier = clickableModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = alignment
    ) {
        CheckBox(
            modifier = Modifier.offset(y = spacing),
            checked = checked,
            color = if (tinted) AppTheme.colors.primary else null
        )
        Spacer(Modifier.size(10.dp))
        ProvideTextStyle(AppTheme.typography.body) {
            labelContent()
        }
    }
}

@Composable
fun CheckBox(
    modifier: Modifier = Modifier,
    checked: Boolean,
    color: Color? = AppTheme.colors.primary
    ) {
    val drawable = painterResource(
        id = if (checked) IconIds.CHECKED else IconIds.UNCHECKED,
    )
    // The unchecked icon is never tinted, and a checked icon with a null color keeps the
    // drawable's own colors.
    val tint = if (checked && color != null) ColorFilter.tint(color) else null

    Image(
        modifier = modifier.size(18.dp),
        painter = drawable,
        contentDescription = null,
        colorFilter = tint
    )
}
