/*
 * Drives a paged list: attach wires the list view's callbacks and may start a refresh, scrolling
 * onto the load-more item loads the next page, and onItemsLoaded appends results and advances the
 * page. The base reload only cancels the registered request and resets refresh state; starting a
 * fetch and registering it with setPager is left to overrides. Pausing during an ongoing request
 * marks a refresh as pending, which onStart or onResume then runs.
 */
package nl.fentevex.base.screens.base

import android.view.View
import androidx.compose.foundation.lazy.LazyListState
import app.banner.BaseRequest
import app.resources.Strings
import app.core.DialogState
import app.util.android.StringResolver.getString

abstract class PaginatedListScreen : ActivityAwareScreen() {
    private var pager: BaseRequest? = null
    private var moreAvailable = false
    private var reloadPending = false
    /**
     * Next page to fetch; reset to 1 on refresh and incremented after each auto-loaded batch.
     */
    private var page = 1
    private var autoLoad = true
    private var loadOnStart = true

    protected open val canLoadMore: Boolean
        get() = moreAvailable

    private fun reloadIfPending() {
        if (reloadPending) reload(true)
    }

    override fun onStart() {
        super.onStart()
        reloadIfPending()
    }

    override fun onDetach() {
        super.onDetach()
        // Clears any error dialog, so on the next attach scrolling is no longer blocked by it.
        listView.alertHandler = null
    }

    override fun createView(): View = listView

    protected fun getPager(): BaseRequest? {
        return pager
    }

    protected fun getPage(): Int {
        return page
    }

    protected abstract val listView: BaseListScreenView

    protected open fun onBackButtonClicked() {
        navigator?.goBack()
    }

    protected open fun onRefreshPulled() {
        reload(true)
    }

    protected open fun onItemClicked(item: Any?) {
    }

    protected open fun onScrolled(
        firstVisibleItem: Int,
        visibleItemCount: Int,
        lazyListState: LazyListState,
    ) {
        // Skips while the registered request runs, when nothing more is available, or while the
        // error dialog is up.
        if (pager?.state === BaseRequest.State.ONGOING) return
        if (!canLoadMore) return
        if (listView.alertHandler?.isVisible == true) return

        if (listView.isLoadMoreItem(firstVisibleItem)) {
            // Because && binds tighter than ||, this loads if at least one item is visible, or if
            // none is and the list sits fully at the top.
            if (visibleItemCount >= 1 || visibleItemCount == 0
                && lazyListState.firstVisibleItemIndex == 0 && lazyListState.firstVisibleItemScrollOffset == 0
            ) {
                reload(false)
            }
        }
    }

    protected open fun reload(refresh: Boolean) {
        if (pager != null) pager!!.cancel()

        reloadPending = false

        // Only a refresh shows the spinner and restarts at page 1; a load-more keeps the page
        // counter.
        if (refresh) {
            listView.setRefreshing(true)
            page = 1
        }
    }

    /**
     * Hides the spinner and load-more row. Retry restores the row when more is available, scrolls
     * to the last item and repeats the same kind of load; Cancel shows the row again only if more
     * is available.
     */
    protected open fun showErrorAlert(refresh: Boolean) {
        listView.setRefreshing(false)
        listView.showLoadMore = false

        val dialogState = DialogState().apply {
            title = getString(context, Strings.errorTitle)
            text = getString(context, Strings.errorMessage)
            setConfirmButton(getString(context, Strings.retry)) {
                if (canLoadMore) {
                    listView.showLoadMore = true
                    listView.scrollToIndex = listView.itemCount() - 1
                }
                reload(refresh)
            }
            setCancelButton(getString(context, Strings.cancel)) {
                listView.showLoadMore = canLoadMore
            }
        }

        listView.alertHandler = dialogState
    }

    protected open fun onItemsLoaded(refresh: Boolean, items: List<Any?>) {
        listView.setRefreshing(false)

        if (refresh) listView.items.clear()
        listView.items.addAll(items.filterNotNull())

        // The size check counts nulls before filtering. For example, 20 items keep load-more on
        // and move page 1 to 2, while 19 turn it off. With autoLoad off, paging state is left to
        // the subclass.
        if (autoLoad) {
            // A full page means more items may follow
            setHasMore(items.size >= 20)
            page++
        }
    }

    protected open fun setHasMore(canLoadMore: Boolean) {
        this.moreAvailable = canLoadMore
        listView.showLoadMore = canLoadMore
    }

    override fun onResume() {
        super.onResume()

        reloadIfPending()
    }

    protected fun setAutoLoad(autoLoad: Boolean) {
        this.autoLoad = autoLoad
    }

    protected fun setReloadPending(reloadPending: Boolean) {
        this.reloadPending = reloadPending
    }

    protected fun setPager(pager: BaseRequest?) {
        this.pager = pager
    }

    protected fun setLoadOnStart(loadOnStart: Boolean) {
        this.loadOnStart = loadOnStart
    }

    override fun onPause() {
        super.onPause()
        // A request cancelled while loading is marked for reload, so resuming loads again.
        if (pager?.state == BaseRequest.State.ONGOING) reloadPending = true
        if (this.pager != null) pager!!.cancel()
    }

    override fun onAttach() {
        super.onAttach()

        listView.onBackButtonClicked = { onBackButtonClicked() }
        listView.onRefreshPulled = { onRefreshPulled() }
        listView.scrolled = { firstVisibleItem, visibleItemCount, scrollState ->
            onScrolled(
                firstVisibleItem,
                visibleItemCount,
                scrollState
            )
        }
        listView.onItemClicked = { item -> onItemClicked(item) }

        if (loadOnStart) reload(true)
    }
}
