package app.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * The trailing items of a list cell.
 */
object ListCellAccessory {
    /** A chevron: tapping the cell opens something. */
    fun navigationIndicator(): @Composable RowScope.() -> Unit = ListCellComposables.cellLambda1

    /** A checkmark: the cell is selected. */
    fun selectionIndicator(): @Composable RowScope.() -> Unit = { DefaultListCellCheckmark() }
}
