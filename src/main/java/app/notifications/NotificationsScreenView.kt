/*
 * Draws each notification as a Compose list row: title and date, an arrow when the item is
 * actionable, the message when it has text, and a divider between rows. Tapping is enabled only
 * for actionable rows and then calls onItemClicked. The list is padded by the navigation bar
 * insets, and formatDate can be overridden to change how dates are shown.
 */
package app.notifications

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.resources.IconIds
import app.util.ShadowGravity
import app.util.shadowWithGravity
import app.util.conditional
import app.util.formatRelativeDate
import nl.fentevex.base.screens.base.BaseListScreenView
import app.theme.AppTheme
import app.core.AppSpacing
import java.time.OffsetDateTime

open class NotificationsScreenView(context: Context, lifecycleOwner: LifecycleOwner) : BaseListScreenView(
    context,
    lifecycleOwner,
) {
    @Composable
    override fun renderCell(index: Int) {
        // The cast assumes every entry in items is a NotificationItem.
        val item = items[index] as NotificationItem
        val actionable = item.actionable
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .conditional(item == items.last()) {
                    shadowWithGravity(ShadowGravity.BOTTOM)
                }
                .background(Color.White)
                .clickable(enabled = actionable) {
                    onItemClicked(item)
                }
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(18.dp)
            ) {

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    Column(
                        modifier = Modifier.weight(1f)

                    ) {
                        Text(
                            text = item.title,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = AppTheme.typography.title
                        )
                        Spacer(modifier = Modifier.height(5.dp))
                        Text(
                            text = formatDate(item.dateTime),
                            color = AppTheme.colors.textSecondary,
                            overflow = TextOverflow.Ellipsis,
                            style = AppTheme.typography.caption
                        )

                    }

                    if (actionable) {
                        Spacer(modifier = Modifier.width(10.dp))
                        Image(
                            painter = painterResource(IconIds.arrowRight),
                            contentDescription = null,
                            colorFilter = ColorFilter.tint(AppTheme.colors.iconTint)
                        )
                    }
                }
                // A blank or whitespace-only message adds neither spacer nor text; otherwise the
                // full message is shown with no line limit.
                if (item.message.isNotBlank()) {
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        text = item.message, modifier = Modifier
                            .fillMaxWidth(),
                        color = AppTheme.colors.textBody,
                        style = AppTheme.typography.body
                    )
                }
            }
            // Every row except the last gets an indented divider; the last row has the shadow
            // instead.
            if (item != items.last()) {
                Divider(
                    modifier = Modifier.fillMaxWidth(),
                    color = AppTheme.colors.divider,
                    startIndent = AppSpacing.dividerStartIndent
                )
            }
        }
    }

    @Composable
    override fun lazyListContentPadding(): PaddingValues {
        // Pads the list by the navigation bar insets so the final row can scroll clear of the
        // system bar.
        return WindowInsets.navigationBars.asPaddingValues()
    }

    /**
     * Open so subclasses can change the date text; by default it delegates to formatRelativeDate.
     */
    open fun formatDate(offsetDateTime: OffsetDateTime): String {
        return offsetDateTime.formatRelativeDate()
    }
}
