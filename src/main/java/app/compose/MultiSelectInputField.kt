/*
 * Draws a tappable, non-editable field with an optional label above it, showing the given text or,
 * when that is empty, a dimmed italic placeholder. Tapping the row calls onClick only while
 * enabled, and the down-arrow icon is shown only then.
 */
package app.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import app.core.AppSpacing
import app.theme.AppTheme

@Composable
fun MultiSelectInputField(
    modifier:           Modifier    = Modifier,
    labelModifier:      Modifier    = Modifier,
    onClick:            () -> Unit,
    label:              String?     = null,
    labelSize:          TextUnit    = 14.sp,
    enabled:            Boolean     = true,
    text:               String      = "",
    maxLines:           Int         = Int.MAX_VALUE,
    placeholder:        String      = "",
    required:           Boolean     = false
) {
    Column(
        modifier = modifier
    ) {
        // The label and its 5 dp bottom gap are left out entirely when label is null.
        if (label != null) {
            formLabel(
                modifier = labelModifier.padding(bottom = 5.dp),
                text     = label,
                fontSize = labelSize,
                required = required
            )
        }
        // Padding comes after clickable, so the padded area is inside the click target; when
        // enabled is false the row ignores taps.
        Row(
            modifier          = Modifier
                .fillMaxWidth()
                .textFieldStyle(enabled, PaddingValues(0.dp))
                .clickable(enabled = enabled) { onClick() }
                .padding(AppSpacing.inputFieldPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text      = if (text.isEmpty()) placeholder else text,
                modifier  = Modifier
                    .weight(1f)
                    .alpha(if (text.isNotEmpty() && enabled) 1f else 0.5f),
                fontStyle = if (text.isEmpty()) FontStyle.Italic else FontStyle.Normal,
                overflow  = TextOverflow.Ellipsis,
                maxLines  = maxLines
            )
            // Disabled fields drop the gap and the icon, so the text spans the whole row.
            if (enabled) {
                Spacer(
                    modifier = Modifier.width(10.dp)
                )
                Image(
                    painter            = painterResource(
                        R.drawable.ic_arrow_down
                    ),
                    contentDescription = null,
                    colorFilter        = ColorFilter.tint(AppTheme.colors.icon)
                )
            }
        }
    }
}
