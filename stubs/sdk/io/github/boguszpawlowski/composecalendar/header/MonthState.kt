// Stand-in for the boguszpawlowski compose calendar (io.github.boguszpawlowski.composecalendar:composecalendar),
// which no registry here serves. It holds only the members the app calls.
package io.github.boguszpawlowski.composecalendar.header

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.YearMonth

/**
 * The month a calendar shows, between [minMonth] and [maxMonth] (both included).
 */
@Stable
interface MonthState {
    var currentMonth: YearMonth
    val minMonth: YearMonth
    val maxMonth: YearMonth
}

/**
 * A [MonthState] starting at [initialMonth]; setting [MonthState.currentMonth] outside the range
 * clamps it to the range.
 */
fun MonthState(initialMonth: YearMonth, minMonth: YearMonth, maxMonth: YearMonth): MonthState =
    MonthStateImpl(initialMonth, minMonth, maxMonth)

private class MonthStateImpl(
    initialMonth: YearMonth,
    override val minMonth: YearMonth,
    override val maxMonth: YearMonth,
) : MonthState {
    private var month by mutableStateOf(clamp(initialMonth))

    override var currentMonth: YearMonth
        get() = month
        set(value) {
            month = clamp(value)
        }

    private fun clamp(value: YearMonth): YearMonth = when {
        value.isBefore(minMonth) -> minMonth
        value.isAfter(maxMonth) -> maxMonth
        else -> value
    }
}
