/*
 * Lays out a list cell's text as a column: a title in the theme's medium title style, then, only
 * when a subtitle has text, a small gap and the subtitle in the secondary text colour.
 */
package app.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppTheme

/**
 * The text of a list cell: a title, then an optional subtitle. A null or empty subtitle is left
 * out.
 */
@Composable
fun ListCellText(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String? = null,
) {
    Column(modifier = modifier) {
        // Title and subtitle are each cut after two lines with an ellipsis.
        Text(
            text = title,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = AppTheme.typography.titleMedium
        )
        // The spacer sits inside this check with the subtitle, so without a subtitle the column
        // ends right at the title with no trailing gap.
        if (!subtitle.isNullOrEmpty()) {
            Spacer(modifier = Modifier.height(5.dp))
            Text(
                text = subtitle,
                color = AppTheme.colors.textSecondary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppTheme.typography.bodyMedium
            )
        }
    }
}
