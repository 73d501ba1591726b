/*
 * Composes the whole member detail screen. A full-size box holds the app bar, a swipe-to-refresh
 * wrapper around the content column, and an optional confetti layer. The loading overlay and any
 * visible alert are composed after the box. The app bar's measured size flows through
 * OffsetStateSetter into a remembered IntSize state, and ContentColumnContent reads that state
 * back to size its top spacer. The same ScrollState goes to both the app bar and the column. Pulls
 * to refresh call back into the member view, and the confetti removes itself through
 * ConfettiFinishedListener.
 */
package app.member.info

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import common.ConfettiPresets
import app.compose.ZMAlertForHandler
import app.compose.AnimatedLoaderOverlay
import nl.dionsegijn.konfetti.compose.KonfettiView
import app.util.withDensity

internal class ScreenContent(
    private val member: MemberDetailScreenView,
) {
    /**
     * Extension accessors used by OffsetStateSetter and HeaderHeightConverter; they only read and
     * write the state's value.
     */
    companion object {
        internal fun MutableState<IntSize>.getScrollOffset(): IntSize {
            return readScrollOffset()
        }

        internal fun MutableState<IntSize>.setScrollOffset(size: IntSize) {
            writeScrollOffset(size)
        }

        private fun MutableState<IntSize>.readScrollOffset(): IntSize {
            return this.value
        }

        private fun MutableState<IntSize>.writeScrollOffset(size: IntSize) {
            this.value = size
        }
    }

    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            // Starts at 0x0, so the content spacer has no height until the app bar is first
            // measured and reports its size.
            val headerSize = remember { mutableStateOf(IntSize(0, 0)) }
            val scrollState = rememberScrollState(0)
            member.AppBarAndStatusBar(
                Modifier.onSizeChanged(remember { OffsetStateSetter(headerSize) }),
                scrollState,
            )
            val statusBarTop = WindowInsets.statusBars.getTop(LocalDensity.current)
            val refreshState = rememberSwipeRefreshState(member.refreshing)
            // The status bar top inset is in pixels; the converter is remembered and is rebuilt
            // only when that inset changes.
            val statusBarHeight = remember(statusBarTop) { PaddingDpConverter(statusBarTop) }
            // The indicator is placed 40 dp below the status bar height and is not clipped to that
            // padding.
            SwipeRefresh(
                state = refreshState,
                onRefresh = RefreshPulledInvoker(member),
                indicatorPadding = PaddingValues(top = withDensity(statusBarHeight) + 40.dp),
                indicator = { state, refreshTrigger ->
                    SwipeRefreshIndicator(state, refreshTrigger)
                },
                clipIndicatorToPadding = false,
            ) {
                // The column receives the same header size state and scroll state that were
                // created above for the app bar.
                ContentColumnContent(scrollState, member, headerSize)()
            }
            // The confetti stays composed until ConfettiFinishedListener clears showConfetti after
            // every particle system has ended.
            if (member.showConfetti) {
                KonfettiView(
                    modifier = Modifier.fillMaxSize(),
                    parties = ConfettiPresets.burst() + ConfettiPresets.shower(),
                    updateListener = ConfettiFinishedListener(member),
                )
            }
        }
        AnimatedLoaderOverlay(member.loadingOverlay)
        // The alert is composed only while a handler exists and reports itself visible, which
        // guards the non-null assertion below.
        if (member.alertHandler?.isVisible == true) {
            ZMAlertForHandler(member.alertHandler!!)
        }
    }
}
