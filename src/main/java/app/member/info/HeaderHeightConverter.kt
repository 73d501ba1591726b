/*
 * Converts the app bar height in pixels, read from the shared size state, into Dp for the given
 * density, so the content spacer can match it.
 */
package app.member.info

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import app.member.info.ScreenContent.Companion.getScrollOffset

internal class HeaderHeightConverter(
    private val headerHeight: MutableState<IntSize>,
) : (Density) -> Dp {
    override fun invoke(density: Density): Dp {
        return with(density) {
            headerHeight.getScrollOffset().height.toDp()
        }
    }
}
