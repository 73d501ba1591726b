package app.calendar.day

import java.time.LocalDate

/**
 * One day cell of a month grid: its date, whether it belongs to the shown month and whether it is
 * today.
 */
interface Day {
    val date: LocalDate
    val isCurrentMonth: Boolean
    val isToday: Boolean
}
