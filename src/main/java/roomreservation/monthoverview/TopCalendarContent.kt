package roomreservation.monthoverview

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

// Content slot of the top calendar: renders the screen view's inner content
// for the given slot content.
internal class TopCalendarContent(
    private val screenView: RoomReservationMonthOverviewScreenView,
) {
    /**
     * The calendar's month container slot: the given slot content is placed in the screen view's
     * month container.
     */
    val content: @Composable (content: @Composable (PaddingValues) -> Unit) -> Unit = {
        screenView.MonthContainer(it)
    }
}
