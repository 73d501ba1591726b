// Stand-in for the boguszpawlowski compose calendar (io.github.boguszpawlowski.composecalendar:composecalendar),
// which no registry here serves. It holds only the members the app calls.
package io.github.boguszpawlowski.composecalendar.selection

import java.time.LocalDate

/**
 * What a calendar's day cells ask about the selection and tell it when a day is picked.
 */
interface SelectionState {
    fun isDateSelected(date: LocalDate): Boolean = false

    fun onDateSelected(date: LocalDate) {}
}
