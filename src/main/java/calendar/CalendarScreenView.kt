/*
 * Shows calendar entries as a lazy list, grouped under month headers, below a top bar whose icon
 * and actions follow state the host sets. Entries from the base list are filtered to CalendarItem
 * and bucketed by YearMonth in derived state that renderLazyList reads, emitting one header and
 * then that month's rows per group. The host wires the click callbacks and showSearchAction;
 * renderCell stays empty because the lazy list draws every row itself.
 */
package calendar

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.compose.SectionHeader
import app.compose.NavigationBackButton
import app.compose.NavigationManagerButtonIfNeeded
import app.compose.NavigationSearchButton
import app.compose.TopAppBarNotificationsButton
import app.compose.ZMTopAppBarAndStatusBar
import app.core.AppConfig
import app.navigation.MainScreen
import app.util.capitalizeFirst
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale
import nl.fentevex.base.screens.base.BaseListScreenView

class CalendarScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner
) : BaseListScreenView(context, lifecycleOwner) {
    private val showSearchActionState = mutableStateOf(false)

    // Items grouped by the month and year of their date, keeping list order
    private val calendarItemsState =  derivedStateOf {
        // The map keeps insertion order, so groups appear in the order their first item appears,
        // not sorted by date: items dated March, April, March give a March group holding the first
        // and third items, then an April group.
        mutableMapOf<YearMonth, MutableList<CalendarItem>>().apply {
            items.filterIsInstance<CalendarItem>().forEach { item ->
                this.getOrPut(YearMonth.from(item.dateTime)) { mutableListOf() }.add(item)
            }
        }
    }

    var onNotificationsActionClicked: () -> Unit = {}
    var onSearchActionClicked: () -> Unit = {}
    var onManagerActionClicked: () -> Unit = {}

    val calendarItems : Map<YearMonth, List<CalendarItem>>
        get() {
            return calendarItemsState.value
        }

    /**
     * Backed by snapshot state, so setting it recomposes the top bar actions.
     */
    var showSearchAction : Boolean
        get() {
            return showSearchActionState.value
        }
        set(value) {
            showSearchActionState.value = value
        }


    @Composable
    override fun renderTopBarAndStatusBar() {
        ZMTopAppBarAndStatusBar(
            title = { Text(title)},
            navigationIcon = when {
                // The back button takes precedence over the notifications button; when neither
                // applies the navigation icon is null and none is drawn.
                showBackButton -> { { NavigationBackButton { onBackButtonClicked.invoke() } }
                }
                AppConfig.partSettings.notificationsEnabled -> {
                    {
                        TopAppBarNotificationsButton(
                            count = MainScreen.unreadCount(),
                            onClick = { onNotificationsActionClicked() }
                        )
                    }
                }
                else -> {
                    null
                }
            },
            actions = {
                if (showSearchAction) {
                    // Both the manager and the search buttons appear only while showSearchAction
                    // is true.
                    NavigationManagerButtonIfNeeded(onClick = { onManagerActionClicked() })
                    NavigationSearchButton(onClick = { onSearchActionClicked() })
                }
            }
        )
    }

    @Composable
    override fun renderLazyList() {
        val listState = rememberLazyListState()

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 95.dp),
            state = listState
        ) {
            calendarItems.forEach { items ->
                item {
                    // Only the month name is shown, so entries from January of two different years
                    // produce two separate groups that share the same header text.
                    SectionHeader(text = items.key.month.getDisplayName(TextStyle.FULL, Locale.getDefault()).capitalizeFirst())
                }
                // The index counts within one month's group, so the first and last flags mark
                // group boundaries; Compose requires itemId keys to be unique across the whole
                // list, not just within the month.
                itemsIndexed(items.value, key = {_, it -> it.itemId}) { index, item ->
                    CalendarListItem(
                        title = item.title,
                        subtitle = item.timeRange(),
                        isLastItem = index == items.value.lastIndex,
                        isFirstItem = index == 0,
                        offsetDateTime = item.dateTime,
                        isToday = item.type is CalendarItem.Action.Enrol
                    ) {
                        onItemClicked.invoke(item)
                    }
                }
            }
        }
    }

    /**
     * No per-index cell is needed because renderLazyList builds every row.
     */
    @Composable
    override fun renderCell(index: Int) { }
}
