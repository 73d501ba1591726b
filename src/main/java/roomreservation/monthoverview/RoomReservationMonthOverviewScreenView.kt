/*
 * Builds a Compose screen with a swipeable month calendar above a list of room bookings for the
 * chosen day. An owner fills days, preferenceRoomBlocks and blocks and sets the refreshing flags;
 * these are Compose state, so the composables below redraw when they change. Showing a month, on
 * first composition and after each swipe or arrow tap, calls onMonthChanged. Tapping an enabled
 * day selects it in calendarState and then calls onDayClicked, and tapping an available booking
 * calls onBlockClicked. The calendar's months run from the current month to the month twelve
 * months later.
 */
package roomreservation.monthoverview

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.LifecycleOwner
import app.booking.RoomAvailability
import app.booking.RoomBooking
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import app.compose.drawEmptyText
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.NavigationBackButton
import app.core.AppSpacing
import app.core.DialogState
import app.util.coloredShadow
import app.util.conditional
import io.github.boguszpawlowski.composecalendar.CalendarState
import io.github.boguszpawlowski.composecalendar.SelectableCalendar
import io.github.boguszpawlowski.composecalendar.day.DayState
import io.github.boguszpawlowski.composecalendar.header.MonthState
import io.github.boguszpawlowski.composecalendar.selection.DynamicSelectionState
import io.github.boguszpawlowski.composecalendar.selection.SelectionMode
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset
import java.time.format.TextStyle
import java.util.Locale
import nl.fentevex.base.screens.base.ComposeScreenView
import app.R
import app.theme.AppTheme
import app.theme.AppThemeForSystem

/**
 * [RoomReservationMonthOverviewScreenView] shows a month calendar on top and the room blocks
 * of the selected day below it.
 */

class RoomReservationMonthOverviewScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
) : ComposeScreenView(context, lifecycleOwner) {

    // region Variables
    /**
     * [calendarStartDate] is the date today
     */
    val calendarStartDate: LocalDate = LocalDate.now()

    /**
     * [calendarEndDate] is the last day of the month one year from today
     */
    val calendarEndDate: LocalDate = YearMonth.from(calendarStartDate.plusYears(1)).atEndOfMonth()

    /**
     * [calendarFirstMonth] is the year-month of today
     */
    val calendarFirstMonth: YearMonth = YearMonth.from(calendarStartDate)

    /**
     * [calendarLastMonth] is the year-month of [calendarEndDate]
     */
    val calendarLastMonth: YearMonth = YearMonth.from(calendarEndDate)

    /**
     * [calendarState] is a composable state class keeping track of :
     * - range of months: from [calendarFirstMonth] to [calendarLastMonth]
     * - configuration: single selection mode, starting without a selection
     */
    val calendarState = CalendarState(
        MonthState(calendarFirstMonth, calendarFirstMonth, calendarLastMonth),
        DynamicSelectionState(selection = emptyList(), selectionMode = SelectionMode.Single)
    )

    /**
     * [days] contains the availability per day, shown as a coloured dot below each day of the calendar
     */
    var days: SnapshotStateList<RoomAvailability> = mutableStateListOf()

    /**
     * [refreshingCalendar] indicates if the top calendar is refreshing or not
     */
    var refreshingCalendar: Boolean by mutableStateOf(false)

    // endregion

    // region Eigenschappen for Bindings
    /**
     * [preferenceRoomBlocks] contains a list of blocks from the selected date in calendarState
     * displays: RoomType, notes for each block
     */
    var preferenceRoomBlocks: SnapshotStateList<RoomBooking> = mutableStateListOf()

    /**
     * [blocks] contains a list of blocks from the selected date in calendarState
     * displays: RoomType, notes for each block
     */
    var blocks: SnapshotStateList<RoomBooking> = mutableStateListOf()

    /**
     * [refreshingBlocks] indicates if the block list is refreshing or not
     */
    var refreshingBlocks: Boolean by mutableStateOf(false)

    /**
     * [hasRoomPreference] indicates if the user has a room preference
     */
    var hasRoomPreference: Boolean by mutableStateOf(false)

    /**
     * [alertHandler] indicates if there is an alert to display
     */
    var alertHandler: DialogState? by mutableStateOf(null)
    // endregion

    // region Callbacks for event handling
    /**
     * [onBackButtonClicked] is called by the [TopBarButtons]
     */
    var onBackButtonClicked: () -> Unit = {}

    /**
     * [onMonthChanged] handles when another month is shown in the swipe-able calendar
     */
    var onMonthChanged: (yearMonth: YearMonth) -> Unit = {}

    /**
     * [onDayClicked] handles when a day is clicked in the swipe-able calendar
     */
    var onDayClicked: (date: LocalDate) -> Unit = {}

    /**
     * [onBlockClicked] handles when a block is clicked in the block list
     */
    var onBlockClicked: (roomBlock: RoomBooking) -> Unit = {}
    // endregion

    init {
        // Root
        this.composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        this.setupView(this.composeView)
        this.composeView.apply {
            setContent {
                // Keyed on the shown month, this effect runs once on first composition and again
                // each time the month changes by swipe or arrow. The owner is therefore told about
                // the opening month as well, without a separate call.
                LaunchedEffect(calendarState.monthState.currentMonth) {
                    onMonthChanged(calendarState.monthState.currentMonth)
                }
                AppThemeForSystem {
                    // The top bar and ContentView are stacked, and ContentView's fillMaxSize takes
                    // the height left under the bar.
                    Column(modifier = Modifier.fillMaxSize()) {
                        TopBar()
                        ContentView()
                    }
                }
            }
        }
    }

    // region Compose UI
    // region Main
    @Composable
    private fun ContentView() {
        Column(modifier = Modifier.fillMaxSize()) {
            TopCalendar(
                modifier = Modifier
                    .fillMaxWidth()
                    .coloredShadow(alpha = 0.1f, offsetY = 2.dp, shadowRadius = 12.dp)
                    .background(color = AppTheme.colors.background)
                    // keeps the calendar and its shadow above the list
                    .zIndex(1f)
            )
            // weight(1f) gives the list all the height left below the fixed-height calendar. Its
            // zIndex of 0.9 stays under the calendar's 1, so the calendar's shadow falls over the
            // top of the list.
            BottomList(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .zIndex(0.9f)
            )
        }
    }
    // endregion

    // region TopBar
    @Composable
    private fun TopBar() {
        // The bar has an empty title and only a back button. The click lambda reads
        // onBackButtonClicked when the click happens, so a callback assigned after init still
        // takes effect.
        ZMTopAppBarAndStatusBar(
            title = {},
            navigationIcon = { NavigationBackButton(onClick = { onBackButtonClicked() }) }
        )
    }
    // endregion

    // region TopCalender
    @Composable
    private fun TopCalendar(modifier: Modifier) {
        // With swipeEnabled false and a no-op onRefresh, this SwipeRefresh only shows the progress
        // indicator while refreshingCalendar is true. The user cannot start a refresh by pulling.
        SwipeRefresh(
            state = rememberSwipeRefreshState(refreshingCalendar),
            onRefresh = {},
            modifier = modifier,
            swipeEnabled = false
        ) {
            // firstDayOfWeek MONDAY fixes the column order for WeekHeader and the day grid. Each
            // slot is filled by a composable of this class.
            SelectableCalendar(
                firstDayOfWeek = DayOfWeek.MONDAY,
                horizontalSwipeEnabled = true,
                calendarState = calendarState,
                dayContent = { day -> DayContent(day) },
                monthHeader = { month -> MonthHeader(month) },
                daysOfWeekHeader = { week -> WeekHeader(week) },
                monthContainer = { content -> MonthContainer(content) },
            )
        }
    }

    /**
     * The fixed 312dp height keeps the calendar from changing size between months with four, five
     * or six week rows. Six rows of the 52dp DayContent cells fill it exactly (6 × 52 = 312).
     * Empty PaddingValues gives the content no extra inset.
     */
    @Composable
    internal fun MonthContainer(content: @Composable (PaddingValues) -> Unit) {
        Box(
            modifier = Modifier
                .height(312.dp)
        ) {
            content(PaddingValues())
        }
    }

    /**
     * The arrows set month.currentMonth directly, which moves the calendar and fires the
     * LaunchedEffect in init, the same as a swipe.
     */
    @Composable
    private fun MonthHeader(month: MonthState) {
        Row(modifier = Modifier
            .fillMaxWidth()
            .height(50.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // This spacer and its twin at the end share the spare width equally, centring the
            // arrow, title and arrow group.
            Spacer(modifier = Modifier.weight(1f))
            // At calendarFirstMonth this arrow is disabled and drawn with alpha 0. It keeps its
            // 50dp slot, so the title does not shift when it disappears, and minusMonths cannot
            // step below the range through this button.
            IconButton(
                onClick = { month.currentMonth = month.currentMonth.minusMonths(1) },
                modifier = Modifier
                    .size(50.dp)
                    .alpha(if (month.currentMonth == calendarFirstMonth) 0f else 1f),
                enabled = month.currentMonth != calendarFirstMonth,
            ) {
                Icon(imageVector = Icons.Filled.KeyboardArrowLeft, contentDescription = null)
            }
            // Recomputed only when the month changes. For example, month 3 of year Y gives the
            // full name of month 3 in the default locale, followed by Y. A locale change while the
            // same month is shown keeps the old text.
            val title = remember(month.currentMonth) {
                "${month.currentMonth.month.getDisplayName(TextStyle.FULL, Locale.getDefault())} ${month.currentMonth.year}"
            }
            // The minimum width of 150dp keeps the arrows from moving inward for short month
            // names.
            Text(
                text = title,
                modifier = Modifier.widthIn(min = 150.dp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.h5
            )
            // Mirrors the left arrow: at calendarLastMonth it is disabled and invisible, but it
            // still takes its 50dp.
            IconButton(
                onClick = { month.currentMonth = month.currentMonth.plusMonths(1) },
                modifier = Modifier
                    .size(50.dp)
                    .alpha(if (month.currentMonth == calendarLastMonth) 0f else 1f),
                enabled = month.currentMonth != calendarLastMonth,
            ) {
                Icon(imageVector = Icons.Filled.KeyboardArrowRight, contentDescription = null)
            }
            Spacer(modifier = Modifier.weight(1f))
        }
    }

    /**
     * Draws one label per weekday in the order the calendar passes them, starting with Monday.
     * Each label has weight 1f, so the seven columns have equal widths and line up over the
     * full-width day cells.
     */
    @Composable
    private fun WeekHeader(week: List<DayOfWeek>) {
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            Row(
                modifier = Modifier
                    .height(38.dp),
            ) {
                // The when covers all seven DayOfWeek values, so it needs no else branch. Each day
                // maps to its own short-name string resource.
                week.forEach { dayOfWeek ->
                    Text(
                        text = stringResource(
                            when (dayOfWeek) {
                                DayOfWeek.MONDAY -> R.string.monday_short
                                DayOfWeek.TUESDAY -> R.string.tuesday_short
                                DayOfWeek.WEDNESDAY -> R.string.wednesday_short
                                DayOfWeek.THURSDAY -> R.string.thursday_short
                                DayOfWeek.FRIDAY -> R.string.friday_short
                                DayOfWeek.SATURDAY -> R.string.saturday_short
                                DayOfWeek.SUNDAY -> R.string.sunday_short
                            }
                        ),
                        modifier = Modifier
                            .weight(1f)
                            .wrapContentHeight()
                            .align(Alignment.CenterVertically),
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        style = MaterialTheme.typography.body2,
                    )
                }

            }
            // Separates the weekday labels from the day grid.
            Divider(color = AppTheme.colors.divider)
        }
    }

    /**
     * Computes selection, range and availability for each calendar cell, then draws the day number
     * in an optional selection circle with an availability dot below it. Cells from neighbouring
     * months draw only the bottom divider.
     */
    @Composable
    private fun DayContent(day: DayState<DynamicSelectionState>) {
        @Composable
        fun getDayColor(
            isSelected: Boolean,
            day: DayState<DynamicSelectionState>,
            isOutOfRange: Boolean,
        ) = when {
            // The branch order sets the priority: selected beats today, and today beats out of
            // range. For example, today, when selected, uses onSecondary on the secondary circle
            // rather than primary.
            isSelected -> {
                AppTheme.colors.onSecondary
            }

            day.isCurrentDay -> {
                AppTheme.colors.primary
            }

            // Reached for dates before calendarStartDate or after calendarEndDate that are neither
            // selected nor today, such as the earlier days of the current month.
            isOutOfRange -> {
                Color.Gray
            }

            else -> {
                AppTheme.colors.onSurface
            }
        }

        @Composable
        fun getDotColor(
            isOutOfRange: Boolean,
            availability: RoomAvailability?,
        ) = when {
            // Out-of-range days get a transparent dot. It still takes its 6dp, so the day number
            // sits at the same height as in the other cells.
            isOutOfRange -> {
                Color.Transparent
            }

            else -> {
                // The else branch also catches a null availability, when days holds no entry for
                // the date, and draws grey.
                when (availability?.availability) {
                    RoomAvailability.Availability.AVAILABLE -> {
                        Color(0xFF0FE144)
                    }

                    RoomAvailability.Availability.BUSY -> {
                        Color(0xFFFFB144)
                    }

                    RoomAvailability.Availability.OCCUPIED -> {
                        Color(0xFFDA0000)
                    }

                    else -> {
                        Color.Gray
                    }
                }
            }
        }

        val date = day.date
        val selectionState = day.selectionState
        // selectionState is shared by all cells through calendarState, so a tap in one cell
        // changes isSelected in every other cell.
        val isSelected = selectionState.isDateSelected(date)
        // Both ends are inclusive. calendarStartDate and calendarEndDate themselves are in range,
        // while the day before calendarStartDate is not.
        val inRange = date.isBefore(calendarStartDate).not() && date.isAfter(calendarEndDate).not()
        // Finds the entry whose timestamp equals the date's UTC midnight in epoch seconds. A date
        // 10 days after the epoch start matches only 864000 (10 × 86400). A timestamp at any other
        // second of that day, or at midnight in another offset, finds nothing. The list is scanned
        // linearly for every drawn cell.
        val availability = days
            .firstOrNull { it.timestamp == date.atStartOfDay(ZoneOffset.UTC).toEpochSecond() }

        // Each cell is 52dp high, which MonthContainer's fixed height depends on.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .clickable(enabled = inRange && day.isFromCurrentMonth) {
                    // The selection in calendarState is updated before onDayClicked runs, so the
                    // callback, and the empty-list message in BottomList, already see the new
                    // selection. Taps are enabled only for in-range days of the shown month.
                    selectionState.onDateSelected(date)
                    onDayClicked(date)
                },
        ) {
            // Days from adjacent months, shown to fill the first and last week rows, draw no
            // number or dot.
            if (day.isFromCurrentMonth) {
                Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                        // lifts the day number and its dot slightly above the center
                        .offset(y = (-4).dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A 28dp circle, filled with the secondary color only when the day is
                    // selected.
                    Box(
                        modifier = Modifier
                            .size(28.dp)
                            .background(
                                color =
                                if (isSelected) {
                                    AppTheme.colors.secondary
                                } else {
                                    Color.Transparent
                                },
                                shape = CircleShape
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = date.dayOfMonth.toString(),
                            color = getDayColor(isSelected, day, inRange.not()),
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                            style = MaterialTheme.typography.h5,
                        )
                    }

                    // Puts a 2dp gap between the number circle and the availability dot.
                    Spacer(modifier = Modifier.height(2.dp))
                    // availability dot
                    Box(
                        modifier = Modifier
                            .background(
                                color = getDotColor(inRange.not(), availability), shape = CircleShape
                            )
                            .size(6.dp)
                    )
                }
            }
            // A faint divider at alpha 0.1 is drawn under every cell, including those from other
            // months, so the row lines span the whole grid.
            Divider(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
                color = AppTheme.colors.divider.copy(alpha = 0.1f)
            )
        }
    }
    // endregion

    // region BottomList and Blocks
    @Composable
    private fun BottomList(modifier: Modifier) {
        // The same display-only SwipeRefresh as the calendar, here driven by refreshingBlocks.
        SwipeRefresh(
            state = rememberSwipeRefreshState(refreshingBlocks),
            onRefresh = {},
            modifier = modifier,
            swipeEnabled = false
        ) {
            // The navigation-bar insets used as contentPadding let the last cell scroll clear of
            // the system navigation bar.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = WindowInsets.navigationBars.asPaddingValues()
            ) {
                // preferenceRoomBlocks are listed first, then blocks. isFirst and isLast are
                // worked out per list, so each list is its own rounded group. With two preference
                // blocks and three others, the corners go on preference indexes 0 and 1 and on
                // blocks indexes 0 and 2.
                itemsIndexed(preferenceRoomBlocks) { index, block ->
                    BlockListCell(
                        block = block,
                        isFirst = index == 0,
                        isLast = index == preferenceRoomBlocks.lastIndex,
                        onClicked = { onBlockClicked(block) }
                    )
                }
                itemsIndexed(blocks) { index, block ->
                    BlockListCell(
                        block = block,
                        isFirst = index == 0,
                        isLast = index == blocks.lastIndex,
                        onClicked = { onBlockClicked(block) }
                    )
                }
            }
            // isNoRooms is true when at least one of the two lists has entries, so isNoRooms.not()
            // below means both lists are empty.
            val isNoRooms = (preferenceRoomBlocks.isEmpty() && blocks.isEmpty()).not()
            // The message is hidden while refreshingBlocks is true. It is placed after the
            // LazyColumn in the same SwipeRefresh, so it draws over the empty list.
            if (isNoRooms.not() && !refreshingBlocks) {
                Box(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // With no date selected yet, the text asks the user to select a date.
                    // Otherwise it says no rooms are available for the selected day.
                    drawEmptyText(
                        text = stringResource(
                            if (calendarState.selectionState.selection.isEmpty()) R.string.select_a_date else R.string.no_rooms_available
                        ),
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }

    /**
     * The height of IntrinsicSize.Min makes the bar's fillMaxHeight match the text's height
     * instead of growing unbounded. RoundedCornerShape(50) is a percentage, which fully rounds the
     * ends of the 3dp bar.
     */
    @Composable
    fun BlockListHeader(text: String) {
        Row(
            modifier = Modifier
                .height(IntrinsicSize.Min)
                .padding(horizontal = AppSpacing.md)
                .padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // coloured bar in front of the header text
            Box(
                modifier = Modifier
                    .background(
                        color = AppTheme.colors.primary,
                        shape = RoundedCornerShape(50),
                    )
                    .width(3.dp)
                    .fillMaxHeight()
            )
            // Puts 8dp between the coloured bar and the header text.
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = text,
                modifier = Modifier.fillMaxWidth(),
                color = AppTheme.colors.onSurfaceVariant,
                style = MaterialTheme.typography.body2,
            )
        }
    }

    /**
     * Draws one booking as a white row with the room title, the time and a trailing status.
     * isFirst and isLast decide the rounded corners and whether a divider follows.
     */
    @Composable
    fun BlockListCell(
        block: RoomBooking,
        isFirst: Boolean,
        isLast: Boolean,
        onClicked: () -> Unit = {},
    ) {
        // Only AVAILABLE bookings can be tapped. All other statuses are drawn at 30% alpha.
        val isAvailable = block.status == RoomBooking.BookingStatus.AVAILABLE
        // The clips come before the background, so the white fill follows the rounded corners. A
        // list of one item is both first and last and gets both clips, which rounds all four
        // corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .conditional(isFirst) {
                    clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp))
                }
                .conditional(isLast) {
                    clip(RoundedCornerShape(bottomStart = 8.dp, bottomEnd = 8.dp))
                }
                .background(color = Color.White)
        ) {
            // clickable comes before padding, so the whole row, padding included, is the touch
            // target. The alpha dims only the row's content, not the white background from the
            // outer Column.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = isAvailable) { onClicked() }
                    .alpha(if (isAvailable) 1f else 0.3f)
                    .padding(AppSpacing.md),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    // The room title may wrap to two lines before it is ellipsized. The time below
                    // is kept to one line.
                    Text(
                        text = block.roomTitle,
                        color = AppTheme.colors.onPrimary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.body1,
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    Text(
                        text = block.time,
                        color = AppTheme.colors.onPrimary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.h5,
                    )
                }
                // Keeps at least 10dp between the weighted text column and the trailing status.
                Spacer(modifier = Modifier.width(10.dp))
                // An available booking shows a tinted chevron, and occupied and unavailable
                // bookings show a status text. Any other status leaves the trailing area empty.
                when (block.status) {
                    RoomBooking.BookingStatus.AVAILABLE -> {
                        Image(
                            painter = painterResource(R.drawable.ic_chevron_right),
                            contentDescription = null,
                            colorFilter = ColorFilter.tint(AppTheme.colors.primary)
                        )
                    }

                    RoomBooking.BookingStatus.OCCUPIED -> {
                        Text(
                            text = stringResource(R.string.occupied),
                            color = AppTheme.colors.onPrimary,
                            style = MaterialTheme.typography.h5,
                        )
                    }

                    RoomBooking.BookingStatus.UNAVAILABLE -> {
                        Text(
                            text = stringResource(R.string.unavailable),
                            color = AppTheme.colors.onPrimary,
                            style = MaterialTheme.typography.h5,
                        )
                    }

                    else -> {}
                }
            }
            // Dividers are drawn only between cells of one group. Their start indent matches the
            // row's AppSpacing.md padding.
            if (isLast.not()) {
                Divider(color = AppTheme.colors.divider, startIndent = AppSpacing.md)
            }
        }
    }
    // endregion
    // endregion Compose UI
}
