/*
 * Shows calendar items in a paginated list, loading them page by page from the "calendar" path and
 * opening a detail screen when one is tapped. Every successful non-empty load is broadcast through
 * ListenerRegistry under the CalendarItem key. Each attached CalendarScreen listens there and
 * swaps matching items in its own list for the fresh copies. A screen registers in onAttach and
 * unregisters in onPause, so it only receives updates between those calls.
 */
package calendar

import app.banner.PagedListRequest
import app.core.AppConfig
import app.core.ListenerRegistry
import tabbar.TabItemScreen
import app.resources.Strings
import app.util.android.resolveString
import app.util.openSearchScreen
import app.util.openNotificationsScreen
import app.util.openPushItemCreateScreen
import nl.fentevex.base.screens.base.PaginatedListScreen

class CalendarScreen: PaginatedListScreen() {
    /**
     * Created on first access to listView, so context must be available by then.
     */
    private val itemsViewLazy: CalendarScreenView by lazy {
        CalendarScreenView(context, this)
    }

    override val listView
        get() = itemsViewLazy

    override fun reload(override: Boolean) {
        super.reload(override)
        val array = getPage()
        val pollRequest = PagedListRequest(
            20,
            array,
            requestUrlPath = "calendar",
            parseItemFunction = { CalendarItem(it) },
            onSuccess = { _, items ->
                onItemsLoaded(override, items as List<Any>)
                if(items.isNotEmpty()) {
                    // This includes this screen's own listener if it is registered; it gets back
                    // the same instances it just loaded and keeps them unchanged.
                    ListenerRegistry.listeners[CalendarItem::class]?.forEach { it1 ->
                        it1.invoke(items)
                    }
                }
            },
            onFailure = { _, _ -> showErrorAlert(override) }
        )

        setPager(pollRequest)
    }
    override fun onItemClicked(item: Any?) {
        openItem(item as CalendarItem)
    }
    protected fun openItem(item: CalendarItem) {
        navigator?.push(CalendarItemScreen(item))
    }
    override fun onAttach() {
        super.onAttach()
        listView.showBackButton = navigator?.isRoot() == false
        listView.showSearchAction = navigator?.isRoot() == true && navigator is TabItemScreen
        listView.onSearchActionClicked = { openSearchScreen() }
        listView.onManagerActionClicked = { openPushItemCreateScreen() }
        listView.onNotificationsActionClicked = { openNotificationsScreen() }
        listView.title = AppConfig.partSettings.getString { calendarPageTitle } ?: resolveString(context, Strings.calendarTitle)
        val l = ListenerRegistry.listeners[CalendarItem::class] ?: mutableListOf()
        @Suppress("UNCHECKED_CAST")
        l.add(::onCalendarItemsUpdated as (List<Any>) -> Unit)
        ListenerRegistry.listeners[CalendarItem::class] = l
    }

    override fun onPause() {
        val l = ListenerRegistry.listeners[CalendarItem::class] ?: mutableListOf()
        // Removal works only if this new bound reference compares equal to the one added in
        // onAttach.
        l.remove(::onCalendarItemsUpdated as (List<Any>) -> Unit)
        ListenerRegistry.listeners[CalendarItem::class] = l
    }

    private fun onCalendarItemsUpdated(items: List<CalendarItem>) {
        val myLatestFirst = listView.items
        // For list [A(id 1), B(id 2)] and update [A2(id 1)], the result is [A2, B]. Incoming items
        // with no matching id are not added, and items with an empty itemId all match each other.
        val merged = myLatestFirst.map { mine ->
            // replace by the updated copy if the id matches, otherwise keep mine
            items.firstOrNull { it.itemId == (mine as CalendarItem).itemId && it !== mine } ?: mine
        }
        // merged is built before clearing because it reads from listView.items.
        listView.items.clear()
        listView.items.addAll(merged)
    }
}
