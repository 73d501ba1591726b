/*
 * Builds menu rows from one tappable row layout. TextListCell puts a title on the left that takes
 * all spare width and caller content on the right. MoreMenuRow fills that right side with a
 * theme-tinted chevron.
 */
package app.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import app.core.AppSpacing
import app.resources.IconIds
import app.theme.AppTheme

/** A tappable row of the More menu: its title and a chevron. */
@Composable
fun MoreMenuRow(title: String, onClick: () -> Unit) {
    TextListCell(title = title, onClick = onClick) {
        // The chevron is decorative, so it has no content description.
        Image(painterResource(IconIds.ic_chevron_right), contentDescription = null, colorFilter = ColorFilter.tint(AppTheme.colors.iconTint))
    }
}

/** A tappable row with [title] on the left and [content] on the right. */
@Composable
fun TextListCell(title: String, onClick: () -> Unit, content: @Composable () -> Unit = {}) {
    // clickable comes before padding, so taps on the padded area also trigger onClick.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = AppSpacing.horizontal, vertical = AppSpacing.vertical),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title all width left after the content is measured, which pushes
        // the content to the row's end.
        Text(title, modifier = Modifier.weight(1f), color = AppTheme.colors.text, style = AppTheme.typography.body1)
        content()
    }
}
