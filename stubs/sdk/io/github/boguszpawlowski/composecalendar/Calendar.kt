// Stand-in for the boguszpawlowski compose calendar (io.github.boguszpawlowski.composecalendar:composecalendar),
// which no registry here serves. It holds only the members the app calls: a month grid whose days
// can be selected, with month paging by swipe or by setting MonthState.currentMonth.
package io.github.boguszpawlowski.composecalendar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.github.boguszpawlowski.composecalendar.day.DayState
import io.github.boguszpawlowski.composecalendar.day.WeekDay
import io.github.boguszpawlowski.composecalendar.header.MonthState
import io.github.boguszpawlowski.composecalendar.selection.DynamicSelectionState
import io.github.boguszpawlowski.composecalendar.selection.SelectionState
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit

/**
 * The shown month and the selection of a calendar.
 */
@Stable
class CalendarState<T : SelectionState>(
    val monthState: MonthState,
    val selectionState: T,
)

/**
 * A calendar of one month at a time: [monthHeader] on top, then for the shown month the
 * [daysOfWeekHeader] and, inside [monthContainer], its weeks of [dayContent] cells (Monday or
 * [firstDayOfWeek] first). With [horizontalSwipeEnabled] a sideways swipe pages between the
 * months of [CalendarState.monthState]'s range.
 */
@Composable
fun SelectableCalendar(
    modifier: Modifier = Modifier,
    firstDayOfWeek: DayOfWeek = DayOfWeek.MONDAY,
    horizontalSwipeEnabled: Boolean = true,
    calendarState: CalendarState<DynamicSelectionState>,
    dayContent: @Composable BoxScope.(DayState<DynamicSelectionState>) -> Unit,
    monthHeader: @Composable ColumnScope.(MonthState) -> Unit,
    daysOfWeekHeader: @Composable RowScope.(List<DayOfWeek>) -> Unit,
    monthContainer: @Composable (content: @Composable (PaddingValues) -> Unit) -> Unit = { content ->
        Box { content(PaddingValues()) }
    },
) {
    val monthState = calendarState.monthState
    val minMonth = monthState.minMonth
    val pageCount = ChronoUnit.MONTHS.between(minMonth, monthState.maxMonth).toInt() + 1
    val pagerState = rememberPagerState(
        initialPage = ChronoUnit.MONTHS.between(minMonth, monthState.currentMonth).toInt(),
        pageCount = { pageCount },
    )
    // The pager follows the month state (header arrows) and the month state follows the pager
    // (swipes).
    LaunchedEffect(monthState.currentMonth) {
        val page = ChronoUnit.MONTHS.between(minMonth, monthState.currentMonth).toInt()
        if (page != pagerState.currentPage) pagerState.animateScrollToPage(page)
    }
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.settledPage }.collect { page ->
            monthState.currentMonth = minMonth.plusMonths(page.toLong())
        }
    }
    val today = LocalDate.now()
    val daysOfWeek = (0L until 7L).map { firstDayOfWeek.plus(it) }

    Column(modifier = modifier) {
        monthHeader(monthState)
        HorizontalPager(
            state = pagerState,
            userScrollEnabled = horizontalSwipeEnabled,
            verticalAlignment = Alignment.Top,
        ) { page ->
            val month = minMonth.plusMonths(page.toLong())
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.fillMaxWidth()) {
                    daysOfWeekHeader(daysOfWeek)
                }
                monthContainer { paddingValues ->
                    Column(modifier = Modifier.padding(paddingValues)) {
                        weeksOf(month, firstDayOfWeek).forEach { week ->
                            Row(modifier = Modifier.fillMaxWidth()) {
                                week.forEach { date ->
                                    val day = WeekDay(
                                        date = date,
                                        isCurrentDay = date == today,
                                        isFromCurrentMonth = YearMonth.from(date) == month,
                                    )
                                    Box(modifier = Modifier.weight(1f)) {
                                        dayContent(DayState(day, calendarState.selectionState))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The whole weeks that cover [month], each starting on [firstDayOfWeek].
 */
private fun weeksOf(month: YearMonth, firstDayOfWeek: DayOfWeek): List<List<LocalDate>> {
    val first = month.atDay(1)
    val offset = (first.dayOfWeek.value - firstDayOfWeek.value + 7) % 7
    var start = first.minusDays(offset.toLong())
    val weeks = mutableListOf<List<LocalDate>>()
    while (!start.isAfter(month.atEndOfMonth())) {
        weeks += (0L until 7L).map { start.plusDays(it) }
        start = start.plusWeeks(1)
    }
    return weeks
}
