package app.member.info

import ixvario.Ixvario
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import components.defaultListCellTitleSubtitleLabel

/**
 * Cell text built from the item's title, description and labels.
 */
internal class ListCellDetail(
    private val item: Ixvario,
) {
    @Composable
    operator fun RowScope.invoke() {
        defaultListCellTitleSubtitleLabel(
            modifier = Modifier.weight(1f, false),
            title = item.titleText,
            subtitle = item.descriptionText,
            badges = item.labels,
        )
    }
}
