/*
 * Plain Day implementation that stores a date together with its current-month and today flags.
 */
package app.calendar.day

import java.time.LocalDate

class DateDay(override val date: LocalDate, override val isCurrentMonth: Boolean, override val isToday: Boolean) : Day {
}
