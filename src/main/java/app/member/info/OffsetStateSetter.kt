/*
 * Writes each reported size into the shared header size state; ScreenContent installs it as the
 * app bar's onSizeChanged callback.
 */
package app.member.info

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize
import app.member.info.ScreenContent.Companion.setScrollOffset

internal class OffsetStateSetter(
    private val state: MutableState<IntSize>,
) : (IntSize) -> Unit {
    override fun invoke(value: IntSize) {
        state.setScrollOffset(value)
    }
}
