package bulletin2

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.coroutineScope
import app.ixvario.edit2.BulletinItemHolder
import app.ixvario.edit2.BulletinItemViewHolder
import app.banner.BaseRequest
import app.banner.LikeCommentRequest
import app.banner.PagedListRequest
import app.comment.CommentsScreen
import app.compose.ViewModelHost
import app.core.DialogState
import app.core.EventBus
import app.core.ListenerRegistry
import app.member.info.UserProfileScreen
import app.util.android.StringResolver
import app.util.android.negativeButton
import app.util.android.positiveButton
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import likes.LikesListViewModel
import nl.fentevex.base.models.UserSummary
import nl.fentevex.base.screens.base.ActivityAwareScreen
import resources.Strings
import java.util.concurrent.TimeUnit

class BulletinScreen : ActivityAwareScreen() {
    private var likeRequest: LikeCommentRequest? = null
    private var fetchLoader: BulletinCategoriesRequest? = null
    private val screenViewState by lazy { BulletinItemScreenView(context, this) }
    private val viewModelList: List<CategoryBulletinBase> get() = screenViewState.viewModels
    private var lastFetchTime = 0L
    private var refreshIntervalMs = TimeUnit.MINUTES.toMillis(1)
    private var messageDialog: BulletinItemRequest? = null
    private val handler = Handler(Looper.getMainLooper())
    private var firstResume = true

    override fun getScreenState(): BulletinItemScreenView {
        return screenViewState
    }

    private fun updateCategory(c: BulletinCategory) {
        val categories = screenViewState.categories
        val idx = categories.indexOfFirst { it.id == c.id }
        if (idx >= 0) {
            val updated = BulletinCategory(c, 0)
            categories[idx] = updated
            viewModelList.firstOrNull { it.category.id == c.id }?.category = updated

            notifyCategoryObservers()
        }
    }

    private fun applyLikeChange(bulletin: BulletinItem) {
        for (vm in viewModelList) {
            if (vm.category.id == bulletin.category.id) {
                vm.setEnabled(true)
            }
        }
        // View models are only refreshed while the view is attached to the window.
        if (screenViewState.isAttachedToWindow) {
            refreshViewModels()
        }
    }

    private fun removeBulletin(bulletin: BulletinItem) {
        for (vm in viewModelList) {
            // The bulletin is removed by id from every category, not just its own.
            val newList = mutableListOf<BulletinItem>()
            for (existing in vm.items) {
                if (existing.bulletinId != bulletin.bulletinId) {
                    newList.add(existing)
                }
            }
            vm.items.clear()
            vm.items.addAll(newList)
        }
    }

    private fun onCategoriesUpdated(list: List<BulletinCategory>) {
        // Remember the selected category before the list is replaced, so the same category stays
        // selected if its position changes. This is null if currentPage is out of range.
        val currentCategory = screenViewState.categories.getOrNull(screenViewState.currentPage)
        val newList = mutableListOf<CategoryBulletinBase>()
        for (category in list) {
            var vm: CategoryBulletinBase? = null
            for (candidate in screenViewState.viewModels) {
                if (candidate.category.id == category.id) {
                    vm = candidate
                    break
                }
            }
            // Reusing the existing view model keeps its loaded items and callbacks. Categories
            // missing from the new list lose their view model.
            if (vm != null) {
                vm.category = category
                newList.add(vm)
                // Enabled marks a category for loading on its next page change. It is only set
                // when there are unread items and no load is running.
                if (category.unreadCount > 0 && !vm.isLoading()) {
                    vm.setEnabled(true)
                }
            } else {
                val newVm = CategoryBulletinBase(category)
                newVm.setOnItemSelected { onBulletinItemClicked(it) }
                newVm.setOnSubItemClick { onHeaderClicked(it) }
                newVm.setOnActionClick { onAuthorClicked(it) }
                newVm.setOnItemChanged { onDeleteBulletinItemClicked(it) }
                newVm.setOnItemToggle { b, show -> openMessages(b, show) }
                newVm.setOnItemDismiss { openLikes(it) }
                newVm.setOnItemRetry { b, done -> changeLikeStatus(b, done) }
                newVm.setOnRefresh { loadBulletins(newVm) }
                newVm.setOnVisible { updateLikeState(newVm) }
                newList.add(newVm)
            }
        }
        screenViewState.viewModels = newList
        screenViewState.categories.clear()
        screenViewState.categories.addAll(list)
        screenViewState.scrollToCategory(currentCategory)
    }

    private fun onDeleteBulletinItemClicked(bulletin: BulletinItem) {
        val model = screenViewState
        val alertState = DialogState()
        alertState.setTitle(StringResolver.resolve(context, Strings.title))
        val template = context.resources.getString(Strings.message)
        alertState.setText(template)
        alertState.setConfirmButton(StringResolver.resolve(context, Strings.confirmDelete)) {
            showDeleteConfirm(bulletin)
        }
        alertState.setCancelButton(StringResolver.resolve(context, Strings.cancel))
        model.alertHandler = alertState
    }

    private fun onHeaderClicked(owner: BulletinItem.Owner) {
        BulletinRouter.navigate(owner, navigator())
    }

    private fun onItemsUpdated(list: List<BulletinItem>) {
        for (vm in viewModelList) {
            mergeItems(vm, list)
        }
    }

    private fun mergeItems(vm: CategoryBulletinBase, list: List<BulletinItem>) {
        val merged = ArrayList<BulletinItem>(vm.items.size)
        for (existing in vm.items) {
            var replaced: BulletinItem? = null
            for (candidate in list) {
                // Only a different instance with the same id replaces an item. Ids present only in
                // the new list are never added, so the size and order of vm.items stay the same.
                if (candidate.bulletinId == existing.bulletinId && candidate !== existing) {
                    replaced = candidate
                    break
                }
            }
            merged.add(replaced ?: existing)
        }
        vm.items.clear()
        vm.items.addAll(merged)
    }

    private fun openLikes(bulletin: BulletinItem) {
        navigator()?.open(LikesListViewModel(bulletin))
    }

    private fun openMessages(bulletin: BulletinItem, showKeyboard: Boolean) {
        navigator()?.open(CommentsScreen(bulletin, showKeyboard))
    }

    private fun updateLikeState(vm: CategoryBulletinBase) {
        // Loading is skipped while a request is ongoing, when no more pages exist, or while this
        // view model's dialog is visible.
        if (vm.getRequest()?.state != BaseRequest.State.ONGOING && vm.hasMore()) {
            val handler = vm.alertHandler()
            if (handler == null || !handler.isVisible()) {
                loadBulletins(vm, true)
            }
        }
    }

    // Reloads the categories once the refresh interval since the last fetch has passed;
    // with force set it always waits a full interval.
    private fun scheduleRefresh(force: Boolean = false) {
        // Only one refresh may be pending, so any earlier one is dropped before posting a new one.
        cancelScheduledRefresh()
        // Time left until the next fetch is due. With a 60000 ms interval and a fetch 45000 ms ago
        // this gives 15000 ms. Before the first fetch, lastFetchTime is 0, so the value is
        // negative and a fetch is due at once.
        val delayMs = refreshIntervalMs - (System.currentTimeMillis() - lastFetchTime)
        if (delayMs <= 0 && !force) {
            loadItems()
        } else {
            // With force set the delay is always the full interval, even when a fetch is already
            // overdue.
            handler.postDelayed({ loadItems() }, if (force) refreshIntervalMs else delayMs)
        }
    }

    private fun cancelScheduledRefresh() {
        // A null token removes every callback on this handler. The handler is private and only
        // used for refresh, so nothing else is lost.
        handler.removeCallbacksAndMessages(null)
    }

    private fun notifyCategoryObservers() {
        // A copy is passed so listeners are not affected by later changes to categories. An empty
        // list is never broadcast.
        val items = screenViewState.categories.toList()
        if (items.isNotEmpty()) {
            ListenerRegistry.listeners[BulletinCategory::class]?.forEach {
                @Suppress("UNCHECKED_CAST")
                (it as (List<BulletinCategory>) -> Unit).invoke(items)
            }
        }
    }

    private fun changeLikeStatus(bulletin: BulletinItem, done: () -> Unit) {
        likeRequest = LikeCommentRequest(
            bulletin,
            onSuccess = done,
            onFailure = done
        )
    }

    private fun refreshViewModels() {
        for (vm in viewModelList) {
            vm.afterAttach { vm.setEnabled(true) }
        }
        screenViewState.onPageChanged(screenViewState.currentPage)
    }

    private fun showDeleteConfirm(bulletin: BulletinItem) {
        messageDialog = BulletinItemRequest(
            bulletin,
            onSuccess = { EventBus.emit(BulletinItemViewHolder(bulletin)) },
            onFailure = {
                val activity = context as? Activity
                if (activity == null || !activity.isFinishing) {
                    val builder = AlertDialog.Builder(context)
                    builder.setCancelable(false)
                    builder.setTitle(Strings.errorTitle)
                    builder.setMessage(Strings.errorMessage)
                    // Retry reopens the delete confirmation rather than deleting again directly.
                    negativeButton(builder, Strings.retry) { _, _ -> onDeleteBulletinItemClicked(bulletin) }
                    positiveButton(builder, Strings.ok)
                    builder.show()
                }
            }
        )
    }

    private fun loadBulletins(vm: CategoryBulletinBase, reset: Boolean = false) {
        // Cancel the earlier page request so each view model has at most one load in flight.
        vm.getRequest()?.cancel()
        vm.setBusy(true)
        val filters = listOf(
            "filter[category]" to vm.category.id,
            "sort" to "-date"
        )
        vm.setRefreshing(reset)
        val request = PagedListRequest(
            pageNumber = vm.getPageNumber(),
            requestUrl = vm.getRequestUrl(),
            filterItems = filters,
            caching = true,
            mapper = { BulletinItem(it) },
            onPageLoaded = { page, data ->
                vm.onItemsLoaded(reset, page, data)
                updateCategory(vm.category)
            },
            onFailure = { _, _ ->
                ViewModelHost.retryLoad(vm, reset, context) { loadBulletins(vm, reset) }
            }
        )
        vm.setRequest(request)
    }

    private fun onAuthorClicked(member: UserSummary) {
        navigator()?.open(UserProfileScreen(member))
    }

    private fun onBulletinItemClicked(bulletin: BulletinItem) {
        navigator()?.open(BulletinItemDetailScreen(bulletin))
    }

    private fun onCreateBulletinItem() {
        navigator()?.open(BulletinEditScreen())
    }

    private fun loadItems() {
        fetchLoader?.cancel()
        screenViewState.fetchingCategories = true
        fetchLoader = BulletinCategoriesRequest(
            { _, list ->
                screenViewState.fetchingCategories = false
                onCategoriesUpdated(list)
                // The time must be stored before rescheduling. Otherwise the delay would be
                // computed from the old fetch time, could be zero or less, and would fetch again
                // at once.
                lastFetchTime = System.currentTimeMillis()
                scheduleRefresh()
                notifyCategoryObservers()
            },
            { _, _ ->
                screenViewState.fetchingCategories = false
                // If categories are already shown, a failure only retries quietly after a full
                // interval. With nothing shown, a dialog offers a manual retry instead.
                if (screenViewState.viewModels.isNotEmpty()) {
                    scheduleRefresh(true)
                } else {
                    val model = screenViewState
                    val alertState = DialogState()
                    alertState.setTitle(StringResolver.resolve(context, Strings.errorTitle))
                    alertState.setText(StringResolver.resolve(context, Strings.errorMessage))
                    alertState.setConfirmButton(StringResolver.resolve(context, Strings.retry)) { loadItems() }
                    model.alertHandler = alertState
                }
            }
        )
    }

    override fun onInit() {
        super.onInit()
        ListenerRegistry.listeners.getOrPut(BulletinCategory::class) { mutableListOf() }
            .remove(::onCategoriesUpdated)
        ListenerRegistry.listeners.getOrPut(BulletinItem::class) { mutableListOf() }
            .remove(::onItemsUpdated)
        fetchLoader?.cancel()
        likeRequest?.cancel()
        for (vm in viewModelList) {
            vm.getRequest()?.cancel()
        }
    }

    override fun onCreate() {
        super.onCreate()
        lifecycle.coroutineScope.launch {
            EventBus.eventFlow.filterIsInstance<BulletinItemHolder>().collectLatest { event ->
                currentCoroutineContext().ensureActive()
                applyLikeChange(event.bulletinItem)
            }
        }
        lifecycle.coroutineScope.launch {
            EventBus.eventFlow.filterIsInstance<BulletinItemViewHolder>().collectLatest { event ->
                currentCoroutineContext().ensureActive()
                removeBulletin(event.bulletinItem)
            }
        }
        ListenerRegistry.listeners.getOrPut(BulletinCategory::class) { mutableListOf() }
            .add(::onCategoriesUpdated)
        ListenerRegistry.listeners.getOrPut(BulletinItem::class) { mutableListOf() }
            .add(::onItemsUpdated)
        screenViewState.onPageChanged = { index ->
            val vm = viewModelList.getOrNull(index)
            if (vm != null && vm.isEnabled()) {
                // Enabled works as a one-shot flag. Clearing it before loading stops repeated page
                // changes from reloading.
                vm.setEnabled(false)
                loadBulletins(vm)
            }
        }
        screenViewState.onBackButtonClicked = { navigator()?.navigateBack() }
        val currentNavigator = navigator()
        if (currentNavigator != null && !currentNavigator.isRoot()) {
            screenViewState.showBackButton = true
        }
        loadItems()
        // Runs the page handler once for the page already shown at creation.
        screenViewState.onPageChanged(screenViewState.currentPage)
        screenViewState.onCreateClicked = { onCreateBulletinItem() }
    }

    override fun onResume() {
        super.onResume()
        // onStart already refreshes and schedules, so only later resumes repeat that work.
        if (firstResume) {
            firstResume = false
        } else {
            refreshViewModels()
            scheduleRefresh()
        }
    }

    override fun onPause() {
        super.onPause()
        // No refresh may fire while the screen is paused. Any pending alert is dropped.
        cancelScheduledRefresh()
        screenViewState.alertHandler = null
        for (vm in viewModelList) {
            vm.setOnDetach(null)
        }
    }

    override fun onStart() {
        super.onStart()
        refreshViewModels()
        scheduleRefresh()
    }

    override fun onStop() {
        super.onStop()
        cancelScheduledRefresh()
    }
}
