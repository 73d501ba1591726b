/*
 * Renders the text part of an Ixvario list cell inside a row, weighted 1 without fill so that it
 * takes the remaining width without forcing it. A null title is shown as an empty string. When the
 * item has labels, they appear as accent-coloured tags in a FlexRow with 5 dp spacing; when it has
 * none, the label slot is null.
 */
package app.member.info

import ixvario.Ixvario
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.compose.DefaultListCellTitleSubtitleLabel
import app.compose.FlexRow
import app.compose.Tag
import app.theme.AppTheme

internal class ListCellDetail(
    private val item: Ixvario,
) {
    @Composable
    operator fun RowScope.invoke() {
        DefaultListCellTitleSubtitleLabel(
            modifier = Modifier.weight(1f, false),
            title = item.displayTitle.orEmpty(),
            subtitle = item.subtitle,
            label = if (item.labels.isEmpty()) null else {
                { FlexRow(5.dp, 5.dp) { item.labels.forEach { Tag(it, AppTheme.colors.accent) } } }
            },
        )
    }
}
