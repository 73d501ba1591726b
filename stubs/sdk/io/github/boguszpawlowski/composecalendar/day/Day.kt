// Stand-in for the boguszpawlowski compose calendar (io.github.boguszpawlowski.composecalendar:composecalendar),
// which no registry here serves. It holds only the members the app calls.
package io.github.boguszpawlowski.composecalendar.day

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.Stable
import io.github.boguszpawlowski.composecalendar.selection.SelectionState
import java.time.LocalDate

/**
 * One cell of the month grid: its date, whether it is today and whether it belongs to the shown
 * month (the grid also shows the adjacent months' days that fill its first and last week).
 */
interface Day {
    val date: LocalDate
    val isCurrentDay: Boolean
    val isFromCurrentMonth: Boolean
}

@Immutable
internal data class WeekDay(
    override val date: LocalDate,
    override val isCurrentDay: Boolean,
    override val isFromCurrentMonth: Boolean,
) : Day

/**
 * A [Day] together with the calendar's selection state, as handed to a day cell.
 */
@Stable
data class DayState<T : SelectionState>(
    private val day: Day,
    val selectionState: T,
) : Day by day
