/*
 * Two composables draw the rows of a member card transaction list: a tappable section header with
 * the section's date, total and a rotating chevron, and an item row with a title, a bold amount
 * and an optional trailing indicator. The header keeps no expansion state of its own. The caller
 * passes isExpanded and toggleExpanded, so it owns the state and decides whether the section's
 * items are shown. Each item draws an indented divider below itself unless isLast is true, so the
 * caller must flag the final item of each group to avoid a trailing divider.
 */
package membercard

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.R
import app.core.AppSpacing
import app.theme.AppTheme

/**
 * showIcon defaults to whether a handler was passed, so rows with onClick get the indicator unless
 * the caller passes showIcon = false.
 */
@Composable
fun TransactionListItem(
    isLast: Boolean,
    title: String,
    amount: String,
    onClick: (() -> Unit)? = null,
    showIcon: Boolean = onClick != null
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // clickable is applied before padding, so the whole padded row is the touch target and
        // ripple area. With no handler, the empty Modifier leaves the row non-interactive.
        Row(
            modifier = Modifier.fillMaxWidth()
                .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
                .padding(horizontal = AppSpacing.horizontal(), vertical = AppSpacing.vertical()),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted box gets only the width left after the spacer and the amount group are
            // measured, so a long title gives up space instead of pushing the amount off the row.
            Box(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = title,
                    color = Color.Black,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTheme.typography.bodyLarge,
                )
            }
            // The spacer keeps a minimum gap between title and amount even when the title fills
            // its share.
            Spacer(modifier = Modifier.width(AppSpacing.horizontal()))
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The amount is held to one line, with an ellipsis if the amount group is
                // squeezed.
                Text(
                    text = amount,
                    color = Color.Black,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.typography.labelLarge,
                )
                // The indicator is tinted with the theme's primary colour and set 10dp after the
                // amount.
                if (showIcon) {
                    Spacer(modifier = Modifier.width(10.dp))
                    Image(
                        painter = painterResource(id = R.drawable.indicator),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(AppTheme.colors.primary),
                    )
                }
            }
        }
        // The divider's start indent equals the row's horizontal padding, so it lines up with the
        // text rather than the screen edge.
        if (!isLast) {
            Divider(
                startIndent = AppSpacing.horizontal(),
            )
        }
    }
}

@Composable
fun TransactionListSectionHeader(
    transactionSection: TransactionSection,
    isExpanded: Boolean,
    toggleExpanded: () -> Unit
) {
    // IntrinsicSize.Min sizes the row to its children's minimum intrinsic height, so the accent
    // bar's fillMaxHeight matches the text height instead of taking the incoming maximum. As in
    // item rows, clickable comes before padding so the padding is also tappable.
    Row(
        modifier = Modifier.fillMaxWidth()
            .height(IntrinsicSize.Min)
            .clickable { toggleExpanded() }
            .padding(horizontal = AppSpacing.horizontal())
            .padding(vertical = AppSpacing.vertical()),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Vertical accent bar spanning the row height
        Box(
            modifier = Modifier.background(AppTheme.colors.primary, RoundedCornerShape(50))
                .width(3.dp)
                .fillMaxHeight()
        )

        Spacer(modifier = Modifier.width(7.dp))
        // The weighted date text takes the remaining width, which pushes the total and the chevron
        // to the end of the row.
        Text(
            text = transactionSection.dateText,
            modifier = Modifier.weight(1f),
            style = AppTheme.typography.titleMedium
        )

        Text(
            text = transactionSection.formattedAmount,
            style = AppTheme.typography.titleMedium
        )
        // animateFloatAsState animates between 0 and 180 degrees whenever isExpanded flips, and
        // the rotation is read on every frame of that animation.
        Box(modifier = Modifier.padding(start = 10.dp)) {
            // Chevron turns upside down while the section is expanded
            Icon(
                painter = painterResource(id = R.drawable.chevron),
                contentDescription = "",
                modifier = Modifier.rotate(
                    animateFloatAsState(
                        targetValue = if (isExpanded) 180f else 0f,
                        label = "Chevron member card section"
                    ).value
                )
            )
        }
    }
}
