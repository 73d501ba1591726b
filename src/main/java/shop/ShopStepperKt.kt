/*
 * Draws a quantity stepper as a row with a minus icon, the current count in a rounded outlined
 * label, and a plus icon. It holds no state of its own: each click hands a new value to onChange,
 * and the caller must pass that value back in as count for the display to change.
 */
package shop

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.resources.IconIds
import app.theme.AppTheme
import app.util.clickableRipple

/**
 * The minus button is enabled only while count is above 0 and the plus button only while count is
 * below max; the default max of Int.MAX_VALUE leaves the upper end effectively open.
 */
@Composable
fun ShopStepper(
    count: Int,
    max: Int = Int.MAX_VALUE,
    onChange: (Int) -> Unit = {},
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(IconIds.minus),
            contentDescription = null,
            modifier = Modifier.clickableRipple(circle = false, enabled = count > 0, iconSize = 24.dp) {
                // maxOf keeps the reported value from dropping below 0, so a count of 1 reports 0.
                onChange(maxOf(0, count - 1))
            },
            tint = if (count > 0) AppTheme.colors.accent else AppTheme.colors.content.copy(alpha = 0.4f)
        )
        // The minimum width of 35dp keeps the label from shrinking when the count has fewer
        // digits.
        Text(
            text = count.toString(),
            color = AppTheme.colors.content,
            style = AppTheme.typography.body,
            modifier = Modifier
                .border(1.dp, AppTheme.colors.content.copy(alpha = 0.4f), RoundedCornerShape(50))
                .widthIn(min = 35.dp)
                .padding(horizontal = 8.dp, vertical = 2.dp),
            textAlign = TextAlign.Center
        )
        Icon(
            painter = painterResource(IconIds.plus),
            contentDescription = null,
            modifier = Modifier.clickableRipple(circle = false, enabled = count < max, iconSize = 24.dp) {
                // There is no upper clamp here; the bound comes only from enabled = count < max,
                // so with max 3 and count 3 the click is ignored.
                onChange(count + 1)
            },
            tint = if (count < max) AppTheme.colors.accent else AppTheme.colors.content.copy(alpha = 0.4f)
        )
    }
}
