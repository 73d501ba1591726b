/*
 * Loads suspensions page by page from the "suspensions" path and hands the parsed results to the
 * inherited list handling. It also wires the view's title, row taps and back button when the
 * screen is attached. Each reload builds a fresh pager request for the page returned by getPage().
 */
package suspensions

import app.core.AppConfig
import nl.fentevex.base.screens.base.PaginatedListScreen
import app.banner.PagedListRequest
import app.resources.Strings
import app.util.android.StringResolver

class SuspensionsScreen : PaginatedListScreen() {

    /**
     * Built on first access and then reused, so reload and onAttach share one view instance.
     */
    private val listViewLazy by lazy {
        SuspensionsListScreenView(context, this)
    }

    override val listView: SuspensionsListScreenView
        get() = listViewLazy

    override fun reload(animated: Boolean) {
        super.reload(animated)
        // Each raw item becomes a Suspension. An animated reload also scrolls back to the top, and
        // a failure only stops the refresh indicator.
        setPager(
            PagedListRequest(
                pageNumber = getPage(),
                requestUrlPath = "suspensions",
                parseItemFunction = { Suspension(it) },
                onSuccess = { _, items ->
                    onItemsLoaded(animated, items as List<Any?>)
                    if (animated) listView.scrollToIndex = 0
                },
                onFailure = { _, _ ->
                    listView.setRefreshing(false)
                }
            )
        )
    }

    override fun onAttach() {
        super.onAttach()
        listView.run {
            // Configured title, falling back to the bundled string resource
            title = AppConfig.partSettings.getString { suspensionsPageTitle }
                ?: StringResolver.getString(this@SuspensionsScreen.context, Strings.suspensionsTitle)
            // When no navigator is set, the tap does nothing.
            onSuspensionItemClicked = {
                navigator?.push(SuspensionDetail(it))
            }
            onBackButtonClicked = { navigator?.goBack() }
        }
    }
}
