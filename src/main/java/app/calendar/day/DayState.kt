/*
 * Pairs a Day with a SelectionState and delegates every Day member to the wrapped day.
 */
package app.calendar.day

import androidx.compose.runtime.Stable
import app.calendar.selection.SelectionState

@Stable
data class DayState(
    private val day: Day,
    val selectionState: SelectionState,
) : Day by day {
}
