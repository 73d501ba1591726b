/*
 * Holds the Compose-observable state and UI callbacks for a screen that shows one item and a paged
 * list of its members. initialize() wires the callbacks. It then either fetches the item through
 * ItemLoader or reuses currentItem, and afterwards requests the first member page, whose endpoint
 * is built from currentItem's type path and id. Filter options come from a separate request, and a
 * chosen year range is sent with member requests as startYear/endYear parameters. initialize()
 * also registers a listener in ListenerRegistry, so unregisterItemListener() must be called to
 * remove it and cancel the member, item and filter requests.
 */
package ixvario.detail.information

import android.content.Context
import ixvario.Ixvario
import ixvario.houses.HouseMapScreen
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.almanac.IxvarioDetailFragment
import app.banner.BaseRequest
import app.banner.PagedListRequest
import nl.fentevex.base.screens.base.BaseScreen
import app.compose.ViewModelHost
import app.config.ItemType
import app.content.Member
import app.core.DialogState
import app.core.ListenerRegistry
import app.member.info.UserProfileScreen
import app.range.ByteRange
import app.resources.Strings
import app.util.android.StringResolver
import app.util.capitalizeFirst
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import java.lang.ref.WeakReference

/**
 * itemId and itemType are read only when building the ItemLoader in loadItem().
 */
class ItemViewModel(private val itemId: String, private val itemType: ItemType) {
    var pager = ViewModelHost<Member>()
        private set
    private var loader: ItemLoader? = null
    private var lastRefreshTime = 0L
    private var stale = false
    private var optionsRequest: PagedListRequest? = null
    /**
     * While this is unset or its Context is gone, dialog texts fall back to "" and member load
     * errors skip pager.handleLoadError.
     */
    private var contextRef: WeakReference<Context>? = null

    /**
     * Callbacks with a private setter stay no-ops until initialize() assigns them; the public ones
     * below are meant to be set by the host.
     */
    var onReload: () -> Unit = {}
        private set
    var onFilterToggle: (Boolean) -> Unit = {}
        private set
    var onFilterOpen: () -> Unit = {}
        private set
    var onFilterDismiss: () -> Unit = {}
        private set
    var onUserSelected: (Member) -> Unit = {}
        private set
    var onItemClick: () -> Unit = {}
        private set
    var onOpenDetail: () -> Unit = {}
        private set
    var onNavigate: (BaseScreen) -> Unit = {}
    var onItemSelected: (Ixvario) -> Unit = {}
    var onPageEmpty: () -> Unit = {}

    // Mutable Compose states
    var dialogState: DialogState? by mutableStateOf(null)
    var refreshing by mutableStateOf(false)
    var description by mutableStateOf("")
    var headerScrollOffset by mutableStateOf(0f)
    private val headerSizeState = mutableStateOf(IntSize.Zero)
    var headerSize: IntSize
        get() = headerSizeState.value
        set(value) {
            headerSizeState.value = value
        }
    var busy by mutableStateOf(false)
    val topBarSize = mutableStateOf(IntSize.Zero)
    var filtersEnabled by mutableStateOf(false)
    val padding = mutableStateOf(0.dp)
    var canLoadMore by mutableStateOf(false)
    var yearRange: ByteRange? by mutableStateOf(null)
    var hasFilters by mutableStateOf(false)
    var filtersLoading by mutableStateOf(false)
    var appliedRange: ByteRange? by mutableStateOf(null)
    var filterOptions: SnapshotStateList<ByteRange> = mutableStateListOf()
        private set
    var hasMembers by mutableStateOf(false)
    var currentItem: Ixvario? by mutableStateOf(null)
    var name by mutableStateOf("")
    var intro by mutableStateOf("")
    var imageUrl: String? by mutableStateOf(null)
    val labels = mutableStateListOf<String>()
    /**
     * False when currentItem is null; otherwise true only if its type reports hasLocation().
     */
    val premium get() = currentItem?.type?.hasLocation() == true

    /**
     * isLoading true appends the next page for load-more; false restarts from the first page and
     * shows busy. So the pager receives !isLoading as its reset flag, and any outstanding member
     * request is cancelled first. For example, yearRange 1990..2000 yields params
     * ["startYear","1990","endYear","2000"], while a null range sends none. On failure, the retry
     * passed to the pager repeats the same mode.
     */
    private fun loadMembers(isLoading: Boolean) {
        if (!isLoading) busy = true
        pager.currentRequest()?.cancel()
        pager.beginLoading(!isLoading)
        val endpoint = "${currentItem?.type?.apiPath}/${currentItem?.id}/members"
        val params = yearRange?.let {
            listOf("startYear", it.start.toString(), "endYear", it.end.toString())
        }
        val req = PagedListRequest(pageNumber = pager.pageNumber(!isLoading), requestUrlPath = endpoint, params = params, parseItemFunction = { Member(it) }, onSuccess = { count, users ->
            pager.onPageLoaded(!isLoading, count as Int, users as List<Member>)
            busy = false
        }, onFailure = { error, _ ->
            contextRef?.get()?.let { pager.handleLoadError(!isLoading, it) { loadMembers(isLoading) } }
            busy = false
        })
        pager.startRequest(req)
    }

    /**
     * Cancels any earlier loader so only one item fetch runs. On success it stamps the refresh
     * time, notifies the host, copies the item into state and loads the first member page. On
     * failure it shows a dialog whose retry calls loadItem() again and whose cancel calls
     * onPageEmpty().
     */
    private fun loadItem() {
        loader?.cancel(); busy = true
        loader = ItemLoader(itemType, itemId, { item ->
            updateLastRefreshTime(System.currentTimeMillis())
            busy = false
            onItemSelected(item)
            applyItemDetails(item)
            loadMembers(false)
        }, { error, _ ->
            busy = false
            val dialog = DialogState()
            dialog.title = contextRef?.get()?.let { StringResolver.resolve(it, Strings.errorTitle) } ?: ""
            dialog.text = contextRef?.get()?.let { StringResolver.resolve(it, Strings.errorMessage) } ?: ""
            dialog.setConfirmButton(contextRef?.get()?.let { StringResolver.resolve(it, Strings.retry) } ?: "") { loadItem() }
            dialog.setCancelButton(contextRef?.get()?.let { StringResolver.resolve(it, Strings.cancel) } ?: "") {
                onPageEmpty()
            }
            dialogState = dialog
        })
    }

    /**
     * The flag is cleared before loading, so repeated calls trigger one reload.
     */
    fun reloadIfStale() { if (stale) { stale = false; loadItem() } }

    fun initialize() {
        onReload = { loadItem() }
        onFilterToggle = { enabled -> if (enabled) requestFilterOptions() else cancelFilterRequest() }
        // Snapshots the current yearRange so dismissing the filter can restore it.
        onFilterOpen = { appliedRange = yearRange; hasFilters = true }
        // Dismissal copies appliedRange back into yearRange and reloads page one; after
        // clearFilterSelection() this makes yearRange null and the list unfiltered.
        onFilterDismiss = { yearRange = appliedRange; hasFilters = false; loadMembers(false) }
        pager.setOnLoadMore {
            val req = pager.currentRequest()
            // A next page is requested only when no request is ongoing, the pager reports more
            // data and no alert is visible.
            if (!(req?.state == BaseRequest.State.ONGOING || !pager.canLoadMore() || pager.alert?.isVisible == true)) loadMembers(true)
        }
        onUserSelected = { userSummary -> onNavigate(UserProfileScreen(userSummary)) }
        currentItem?.let { currentItem = it }
        onItemClick = { currentItem?.let { onNavigate(IxvarioDetailFragment(it)) } }
        onOpenDetail = { currentItem?.type?.let { type -> onNavigate(HouseMapScreen(type, title = type.title.capitalizeFirst(), parentHouse = currentItem)) } }
        if (currentItem == null) loadItem() else { applyItemDetails(currentItem); loadMembers(false) }
        // Receive updates of changed items
        ListenerRegistry.listeners[Ixvario::class] = (ListenerRegistry.listeners[Ixvario::class] ?: ArrayList()).apply {
            add(onItemUpdated)
        }
    }

    /**
     * Kept in a field so unregisterItemListener() removes the same reference it added. Only the
     * first Ixvario whose id matches currentItem is applied.
     */
    private val onItemUpdated: (List<Any>) -> Unit = { items ->
        items.filterIsInstance<Ixvario>().firstOrNull { it.id == currentItem?.id }?.let {
            currentItem = it
            onItemSelected(it)
            applyItemDetails(it)
        }
    }

    fun unregisterItemListener() {
        ListenerRegistry.listeners[Ixvario::class] = (ListenerRegistry.listeners[Ixvario::class] ?: ArrayList()).apply {
            remove(onItemUpdated)
        }
        pager.currentRequest()?.cancel(); loader?.cancel(); cancelFilterRequest()
    }

    private fun requestFilterOptions() {
        filtersLoading = true
        optionsRequest?.cancel()
        val endpoint = "${currentItem?.type?.apiPath}/${currentItem?.id}/memberFilterOptions"
        // A successful response replaces the whole filterOptions list; the error dialog retries
        // this call or closes the filter panel by clearing hasFilters.
        optionsRequest = PagedListRequest(pageSize = -1, requestUrlPath = endpoint, parseItemFunction = { ByteRange(it) }, onSuccess = { _, options ->
            filtersLoading = false; filterOptions.clear(); filterOptions.addAll(options as List<ByteRange>)
        }, onFailure = { error, _ ->
            filtersLoading = false
            dialogState = DialogState().apply {
                title = contextRef?.get()?.let { StringResolver.resolve(it, Strings.errorTitle) } ?: ""
                text = contextRef?.get()?.let { StringResolver.resolve(it, Strings.errorMessage) } ?: ""
                setConfirmButton(contextRef?.get()?.let { StringResolver.resolve(it, Strings.retry) } ?: "") { requestFilterOptions() }
                setCancelButton(contextRef?.get()?.let { StringResolver.resolve(it, Strings.cancel) } ?: "") { hasFilters = false }
            }
        })
    }

    private fun cancelFilterRequest() { filtersLoading = false; optionsRequest?.cancel() }

    // Flags the data for reload once the last refresh is older than 30 minutes
    fun markStaleIfExpired() { if (System.currentTimeMillis() - lastRefreshTime > 1_800_000L) stale = true }

    /**
     * loadItem() passes the current time here; markStaleIfExpired() measures its 30-minute window
     * from it, so a refresh at t is stale at t + 1_800_001 ms.
     */
    fun updateLastRefreshTime(lastRefreshTime: Long) { this.lastRefreshTime = lastRefreshTime }

    fun updateStale(stale: Boolean) { this.stale = stale }

    /**
     * A null item leaves all state unchanged. hasMembers follows whether the item's labels are
     * non-empty, and canLoadMore copies its canEdit flag.
     */
    private fun applyItemDetails(item: Ixvario?) {
        item?.let {
            currentItem = it; imageUrl = it.imageUrl; name = it.title; intro = it.subtitle
            labels.clear(); labels.addAll(it.labels); hasMembers = it.labels.isNotEmpty(); description = it.description; canLoadMore = it.canEdit
        }
    }

    /**
     * Clears the snapshot taken by onFilterOpen and hides any dialog.
     */
    fun clearFilterSelection() {
        appliedRange = null; dialogState = null
    }
}
