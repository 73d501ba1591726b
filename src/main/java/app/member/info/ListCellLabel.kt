/*
 * Draws the image slot of an Ixvario list cell inside a row, loading it from the item's imageUrl.
 */
package app.member.info

import ixvario.Ixvario
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import app.compose.DefaultListCellImage

internal class ListCellLabel(
    private val item: Ixvario,
) {
    @Composable
    operator fun RowScope.invoke() {
        DefaultListCellImage(
            imageUrl = item.imageUrl,
        )
    }
}
