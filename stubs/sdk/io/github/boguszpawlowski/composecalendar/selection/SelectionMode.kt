// Stand-in for the boguszpawlowski compose calendar (io.github.boguszpawlowski.composecalendar:composecalendar),
// which no registry here serves. It holds only the members the app calls.
package io.github.boguszpawlowski.composecalendar.selection

import java.time.LocalDate

/**
 * How picking a day changes the selection: [None] keeps it, [Single] holds at most one day (picking
 * the selected day again clears it), [Multiple] toggles the picked day.
 */
enum class SelectionMode {
    None,
    Single,
    Multiple;

    internal fun select(selection: List<LocalDate>, date: LocalDate): List<LocalDate> = when (this) {
        None -> selection
        Single -> if (selection.firstOrNull() == date) emptyList() else listOf(date)
        Multiple -> if (date in selection) selection - date else selection + date
    }
}
