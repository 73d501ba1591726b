package app.calendar.selection

import java.time.LocalDate

/**
 * The selection a day cell reads and changes when its day is picked.
 */
interface SelectionState {
    fun isSelected(date: LocalDate): Boolean

    fun select(date: LocalDate)
}
