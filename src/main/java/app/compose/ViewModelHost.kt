package app.compose

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.banner.BaseRequest
import app.core.DialogState

/**
 * State of a paged list shown by a composable: the loaded items, the request that loads the next
 * page, the refresh/load-more flags and an alert. The owner starts the requests and reports their
 * results with [onPageLoaded] or [handleLoadError]; a refresh loads the first page again and
 * replaces the items, a load-more appends the next page.
 */
open class ViewModelHost<T> {
    private val loaded = mutableStateListOf<T>()
    private var request: BaseRequest? = null
    private var loadedPages = 0
    private var morePagesExpected = true
    private var refreshHandler: () -> Unit = {}
    private var loadMoreHandler: () -> Unit = {}
    private val resetListeners = mutableListOf<() -> Unit>()

    /** Bumped when a first page replaced the items, so the list can scroll back to the top. */
    class Events {
        var scrollToTop by mutableIntStateOf(0)
    }

    val events = Events()

    var isReloading by mutableStateOf(false)
        private set
    var isLoadingMore by mutableStateOf(false)
        private set
    var alert: DialogState? by mutableStateOf(null)
        private set

    /** Pull-to-refresh; runs the handler given to [setOnRefresh]. */
    fun reload() = refreshHandler()

    /** The end of the list came into view; runs the [setOnLoadMore] handler while more pages may follow. */
    fun loadMore() {
        if (canLoadMore()) loadMoreHandler()
    }

    fun setOnRefresh(handler: () -> Unit) {
        refreshHandler = handler
    }

    fun setOnLoadMore(handler: () -> Unit) {
        loadMoreHandler = handler
    }

    open fun loadedItems(): SnapshotStateList<T> = loaded

    open fun pageSize(): Int = PAGE_SIZE

    /** The page a load should ask for: the first one for a refresh, else the one after the last loaded. */
    fun pageNumber(refresh: Boolean = false): Int = if (refresh) 1 else loadedPages + 1

    fun currentRequest(): BaseRequest? = request

    fun startRequest(request: BaseRequest) {
        this.request = request
    }

    fun canRefresh(): Boolean = !isReloading

    fun canLoadMore(): Boolean = morePagesExpected && !isReloading && !isLoadingMore &&
        request?.state != BaseRequest.State.ONGOING && alert?.isVisible != true

    fun beginLoading(refresh: Boolean) {
        if (refresh) isReloading = true else isLoadingMore = true
    }

    fun onPageLoaded(refresh: Boolean, totalItems: Int, items: List<T>) {
        if (refresh || loadedPages == 0) {
            loaded.clear()
            loadedPages = 0
            events.scrollToTop++
        }
        loaded.addAll(items)
        loadedPages++
        // A total of -1 means the server gave no count; then a full page means more may follow.
        morePagesExpected = if (totalItems >= 0) loaded.size < totalItems else items.size >= pageSize()
        isReloading = false
        isLoadingMore = false
    }

    /** Stops the loading flags and shows a retry alert; [retry] runs when the user retries. */
    fun handleLoadError(refresh: Boolean, context: Context, retry: () -> Unit) {
        isReloading = false
        isLoadingMore = false
        showDialog(DialogState.createRetry(onRetryClicked = { retry() }))
    }

    fun showDialog(dialog: DialogState?) {
        alert = dialog
    }

    fun addResetListener(listener: () -> Unit) {
        resetListeners.add(listener)
    }

    /** Drops the loaded items and the running request; the next load starts at the first page. */
    open fun reset() {
        request?.cancel()
        request = null
        loaded.clear()
        loadedPages = 0
        morePagesExpected = true
        isReloading = false
        isLoadingMore = false
        resetListeners.forEach { it() }
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
