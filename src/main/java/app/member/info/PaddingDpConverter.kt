/*
 * Converts a fixed pixel count into Dp for whatever density it is invoked with.
 */
package app.member.info

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

internal class PaddingDpConverter(
    private val px: Int,
) : (Density) -> Dp {
    override fun invoke(density: Density): Dp {
        return with(density) {
            px.toDp()
        }
    }
}
