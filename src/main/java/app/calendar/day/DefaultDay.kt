/*
 * Draws one square calendar cell for a DayState, showing the day-of-month number inside a Surface.
 * The selection, today and current-month flags choose the text color, the elevation and the
 * border. A click first reports the date to the caller and then marks it in the shared
 * SelectionState.
 */
package app.calendar.day

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.time.LocalDate

@Composable
fun DefaultDay(
    state: DayState,
    modifier: Modifier = Modifier,
    selectedColor: Color = MaterialTheme.colors.onPrimary,
    borderColor: Color = MaterialTheme.colors.primary,
    onDateClick: (LocalDate) -> Unit = {},
) {
    val date = state.date
    val selectionState = state.selectionState
    // The text color below depends on whatever the SelectionState reports for this date.
    val isSelected = selectionState.isSelected(date)
    val elevation = if (state.isToday) 4.dp else 0.dp
    // Days outside the shown month get no border, so only current-month cells are outlined.
    val border = if (state.isCurrentMonth) BorderStroke(1.dp, borderColor) else null
    val contentColor = if (isSelected) {
        selectedColor
    } else {
        contentColorFor(MaterialTheme.colors.surface)
    }
    Surface(
        modifier = modifier
            .aspectRatio(1f)
            .padding(2.dp),
        contentColor = contentColor,
        border = border,
        elevation = elevation,
    ) {
        Box(
            modifier = Modifier.clickable {
                // The caller's callback runs first, and then select updates the shared selection
                // state.
                onDateClick(date)
                selectionState.select(date)
            },
            contentAlignment = Alignment.Center,
        ) {
            Text(text = date.dayOfMonth.toString())
        }
    }
}
