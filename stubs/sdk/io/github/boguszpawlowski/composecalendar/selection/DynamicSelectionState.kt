// Stand-in for the boguszpawlowski compose calendar (io.github.boguszpawlowski.composecalendar:composecalendar),
// which no registry here serves. It holds only the members the app calls.
package io.github.boguszpawlowski.composecalendar.selection

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.LocalDate

/**
 * Selection held in snapshot state, so cells reading it recompose when it changes; [selectionMode]
 * decides what a picked day does to it.
 */
@Stable
class DynamicSelectionState(
    selection: List<LocalDate>,
    selectionMode: SelectionMode,
) : SelectionState {
    var selection: List<LocalDate> by mutableStateOf(selection)

    var selectionMode: SelectionMode by mutableStateOf(selectionMode)

    override fun isDateSelected(date: LocalDate): Boolean = date in selection

    override fun onDateSelected(date: LocalDate) {
        selection = selectionMode.select(selection, date)
    }
}
