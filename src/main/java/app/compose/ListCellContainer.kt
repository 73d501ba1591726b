package app.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.core.AppSpacing
import app.theme.AppTheme
import app.util.CornerPosition
import app.util.clipCorners
import app.util.conditional

/**
 * One cell of a grouped list drawn as a card: the first cell has rounded top corners, the last one
 * rounded bottom corners, and a divider separates a cell from the next.
 */
@Composable
fun ListCellContainer(
    isFirst: Boolean,
    isLast: Boolean,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = AppSpacing.horizontal)
            .conditional(isFirst) { clipCorners(CornerPosition.TOP) }
            .conditional(isLast) { clipCorners(CornerPosition.BOTTOM) }
            .background(AppTheme.colors.cellBackground)
    ) {
        content()
        if (!isLast) {
            Divider(color = AppTheme.colors.divider, startIndent = AppSpacing.horizontal)
        }
    }
}
