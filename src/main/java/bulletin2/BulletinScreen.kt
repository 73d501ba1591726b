/*
 * Shows bulletins split into category pages, keeping one CategoryBulletinBase per category inside
 * the view. loadItems fetches the categories; on success it rebuilds the page view models, records
 * the fetch time, schedules the next fetch on a main-thread Handler and notifies category
 * listeners. loadBulletins loads one category's bulletins, either when a page is selected while
 * its view model is enabled or when more items are requested. Outside changes arrive through
 * EventBus flows and ListenerRegistry callbacks, which are registered in onCreate and removed in
 * onDestroy. Scheduled fetches are cancelled in onPause and onStop and scheduled again in onStart
 * and onResume.
 */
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
import app.content.Member
import nl.fentevex.base.screens.base.ActivityAwareScreen
import app.resources.Strings
import java.util.concurrent.TimeUnit

/**
 * Owns the requests it starts, so it can cancel them when it is destroyed.
 */
class BulletinScreen : ActivityAwareScreen() {
    /**
     * Kept only so onDestroy can cancel the most recent like request.
     */
    private var likeRequest: LikeCommentRequest? = null
    /**
     * The category fetch in flight, if any; loadItems cancels it before starting another.
     */
    private var fetchLoader: BulletinCategoriesRequest? = null
    private val screenViewState by lazy { BulletinItemScreenView(context, this) }
    /**
     * Read from the view on every access, so it reflects the list replaced in onCategoriesUpdated.
     */
    private val viewModelList: List<CategoryBulletinBase> get() = screenViewState.viewModels
    /**
     * Stays 0 until the first successful fetch, which makes the first computed refresh delay
     * negative.
     */
    private var lastFetchTime = 0L
    private var refreshIntervalMs = TimeUnit.MINUTES.toMillis(1)
    private var messageDialog: BulletinItemRequest? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The first onResume is skipped because onStart, which runs just before it, has already
     * refreshed and scheduled.
     */
    private var firstResume = true

    override fun createView(): BulletinItemScreenView {
        return screenViewState
    }

    /**
     * Acts only when a category with the same id is on screen. It then stores BulletinCategory(c,
     * 0) both in the view's list and on the matching view model, so the two stay in step.
     */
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

    /**
     * Re-enabling makes the category reload the next time its page is selected. When the view is
     * attached, refreshViewModels reloads the current page at once.
     */
    private fun applyLikeChange(bulletin: Bulletin) {
        for (vm in viewModelList) {
            if (vm.category.id == bulletin.category.id) {
                vm.isEnabled = true
            }
        }
        if (screenViewState.isAttachedToWindow) {
            refreshViewModels()
        }
    }

    /**
     * Each view model's list is rebuilt in place through the list that loadedItems returns,
     * dropping every entry whose bulletinId matches.
     */
    private fun removeBulletin(bulletin: Bulletin) {
        for (vm in viewModelList) {
            val newList = mutableListOf<Bulletin>()
            for (existing in vm.loadedItems()) {
                if (existing.bulletinId != bulletin.bulletinId) {
                    newList.add(existing)
                }
            }
            vm.loadedItems().clear()
            vm.loadedItems().addAll(newList)
        }
    }

    private fun onCategoriesUpdated(list: List<BulletinCategory>) {
        val currentCategory = screenViewState.categories.getOrNull(screenViewState.currentPage)
        val newList = ArrayList<CategoryBulletinBase>()
        for (category in list) {
            var vm: CategoryBulletinBase? = null
            // Matching by id keeps existing view models and their loaded items. View models for
            // categories missing from list are dropped.
            for (candidate in screenViewState.viewModels) {
                if (candidate.category.id == category.id) {
                    vm = candidate
                    break
                }
            }
            if (vm != null) {
                vm.category = category
                newList.add(vm)
                // Unread items with no load under way mark the page stale, so its next selection
                // reloads it.
                if (category.unreadCount > 0 && vm.currentRequest()?.state != BaseRequest.State.ONGOING) {
                    vm.isEnabled = true
                }
            } else {
                val newVm = CategoryBulletinBase(category)
                newVm.onItemSelected = { onBulletinItemClicked(it) }
                newVm.onSubItemClick = { onHeaderClicked(it) }
                newVm.onActionClick = { onAuthorClicked(it) }
                newVm.onItemChanged = { onDeleteBulletinItemClicked(it) }
                newVm.onItemToggle = { b, show -> openMessages(b, show) }
                newVm.onItemDismiss = { openLikes(it) }
                newVm.onItemRetry = { b, done -> changeLikeStatus(b, done) }
                // A pull-to-refresh reloads the first page. Load-more goes through
                // updateLikeState, which fetches the next page.
                newVm.setOnRefresh { loadBulletins(newVm) }
                newVm.setOnLoadMore { updateLikeState(newVm) }
                newList.add(newVm)
            }
        }
        screenViewState.viewModels = newList
        screenViewState.categories.clear()
        screenViewState.categories.addAll(list)
        screenViewState.scrollToCategory(currentCategory)
    }

    /**
     * Only builds the confirmation dialog state. Confirming calls showDeleteConfirm, and onPause
     * clears the dialog by nulling alertHandler.
     */
    private fun onDeleteBulletinItemClicked(bulletin: Bulletin) {
        val model = screenViewState
        val alertState = DialogState()
        alertState.title = StringResolver.resolve(context, Strings.title)
        val template = context.resources.getString(Strings.message)
        alertState.text = template
        alertState.setConfirmButton(StringResolver.resolve(context, Strings.confirmDelete)) {
            showDeleteConfirm(bulletin)
        }
        alertState.setCancelButton(StringResolver.resolve(context, Strings.cancel))
        model.alertHandler = alertState
    }

    private fun onHeaderClicked(owner: Bulletin.Owner) {
        BulletinRouter.navigate(owner, navigator)
    }

    private fun onItemsUpdated(list: List<Bulletin>) {
        for (vm in viewModelList) {
            mergeItems(vm, list)
        }
    }

    /**
     * Replaces each loaded bulletin with a different object that has the same id, keeping order
     * and count. Bulletins not already loaded are not added. For example, loaded [1, 2, 3] merged
     * with [2', 5] gives [1, 2', 3].
     */
    private fun mergeItems(vm: CategoryBulletinBase, list: List<Bulletin>) {
        val merged = ArrayList<Bulletin>(vm.loadedItems().size)
        for (existing in vm.loadedItems()) {
            var replaced: Bulletin? = null
            for (candidate in list) {
                if (candidate.bulletinId == existing.bulletinId && candidate !== existing) {
                    replaced = candidate
                    break
                }
            }
            merged.add(replaced ?: existing)
        }
        vm.loadedItems().clear()
        vm.loadedItems().addAll(merged)
    }

    private fun openLikes(bulletin: Bulletin) {
        navigator?.push(LikesListViewModel(bulletin))
    }

    private fun openMessages(bulletin: Bulletin, showKeyboard: Boolean) {
        navigator?.push(CommentsScreen(bulletin, showKeyboard))
    }

    private fun updateLikeState(vm: CategoryBulletinBase) {
        // Skipped while a load is running, when canLoadMore is false, or while the view model's
        // alert is visible.
        if (vm.currentRequest()?.state != BaseRequest.State.ONGOING && vm.canLoadMore()) {
            val handler = vm.alert
            if (handler == null || !handler.isVisible) {
                loadBulletins(vm, true)
            }
        }
    }

    // Reloads the categories once the refresh interval since the last fetch has passed;
    // with force set it always waits a full interval.
    private fun scheduleRefresh(force: Boolean = false) {
        // Clears any earlier post, so at most one fetch is pending.
        cancelScheduledRefresh()
        // With a 60000 ms interval, a fetch made 45000 ms ago gives 15000 ms. One made 70000 ms
        // ago gives -10000, which loads immediately unless force is set.
        val delayMs = refreshIntervalMs - (System.currentTimeMillis() - lastFetchTime)
        if (delayMs <= 0 && !force) {
            loadItems()
        } else {
            handler.postDelayed({ loadItems() }, if (force) refreshIntervalMs else delayMs)
        }
    }

    private fun cancelScheduledRefresh() {
        // Passing null removes every callback on this handler; only refresh posts use it.
        handler.removeCallbacksAndMessages(null)
    }

    private fun notifyCategoryObservers() {
        // A copy is passed because onCategoriesUpdated, which is registered under this key, clears
        // categories before adding the list it receives.
        val items = screenViewState.categories.toList()
        if (items.isNotEmpty()) {
            ListenerRegistry.listeners[BulletinCategory::class]?.forEach {
                @Suppress("UNCHECKED_CAST")
                (it as (List<BulletinCategory>) -> Unit).invoke(items)
            }
        }
    }

    /**
     * done is passed as both callbacks, so the caller's pending state ends whether the like
     * succeeds or fails.
     */
    private fun changeLikeStatus(bulletin: Bulletin, done: () -> Unit) {
        likeRequest = LikeCommentRequest(
            bulletin,
            onSuccess = done,
            onFailure = done
        )
    }

    /**
     * Enables every page, then calls onPageChanged for the current page, which reloads it. Other
     * pages reload when they are next selected.
     */
    private fun refreshViewModels() {
        for (vm in viewModelList) {
            vm.isEnabled = true
        }
        screenViewState.onPageChanged(screenViewState.currentPage)
    }

    /**
     * On success, the emitted BulletinItemViewHolder event reaches this screen's own collector,
     * which calls removeBulletin. On failure, the error dialog is skipped only for a finishing
     * Activity, and its retry reopens the confirmation.
     */
    private fun showDeleteConfirm(bulletin: Bulletin) {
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
                    builder.negativeButton(Strings.retry) { _, _ -> onDeleteBulletinItemClicked(bulletin) }
                    builder.positiveButton(Strings.ok)
                    builder.show()
                }
            }
        )
    }

    // nextPage: append the page after the last loaded one; otherwise load the first page again.
    private fun loadBulletins(vm: CategoryBulletinBase, nextPage: Boolean = false) {
        val reset = !nextPage
        // Cancelling first keeps only one request per category in flight.
        vm.currentRequest()?.cancel()
        vm.beginLoading(reset)
        val filters = listOf(
            "filter[category]" to vm.category.id,
            "sort" to "-date"
        )
        val request = PagedListRequest(
            pageNumber = vm.pageNumber(reset),
            requestUrlPath = vm.screenType,
            params = filters,
            parseItemFunction = { Bulletin(it) },
            onSuccess = { page, data ->
                vm.onPageLoaded(reset, page as Int, data as List<Bulletin>)
                updateCategory(vm.category)
            },
            onFailure = { _, _ ->
                vm.handleLoadError(reset, context) { loadBulletins(vm, nextPage) }
            }
        )
        vm.startRequest(request)
    }

    private fun onAuthorClicked(member: Member) {
        navigator?.push(UserProfileScreen(member))
    }

    private fun onBulletinItemClicked(bulletin: Bulletin) {
        navigator?.push(BulletinItemDetailScreen(bulletin))
    }

    private fun onCreateBulletinItem() {
        navigator?.push(BulletinEditScreen())
    }

    private fun loadItems() {
        fetchLoader?.cancel()
        // The flag is cleared in both callbacks, so it tracks this one fetch.
        screenViewState.fetchingCategories = true
        fetchLoader = BulletinCategoriesRequest(
            { _, list ->
                screenViewState.fetchingCategories = false
                onCategoriesUpdated(list)
                // The time is set before scheduleRefresh, so the next fetch waits a full interval.
                lastFetchTime = System.currentTimeMillis()
                scheduleRefresh()
                notifyCategoryObservers()
            },
            { _, _ ->
                screenViewState.fetchingCategories = false
                // With pages already shown, a failed fetch retries silently after a full interval.
                // With no pages, a retry dialog appears instead.
                if (screenViewState.viewModels.isNotEmpty()) {
                    scheduleRefresh(true)
                } else {
                    val model = screenViewState
                    val alertState = DialogState()
                    alertState.title = StringResolver.resolve(context, Strings.errorTitle)
                    alertState.text = StringResolver.resolve(context, Strings.errorMessage)
                    alertState.setConfirmButton(StringResolver.resolve(context, Strings.retry)) { loadItems() }
                    model.alertHandler = alertState
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The function references are removed with the same casts used in onCreate.
        ListenerRegistry.listeners.getOrPut(BulletinCategory::class) { mutableListOf() }
            .remove(::onCategoriesUpdated as (List<Any>) -> Unit)
        ListenerRegistry.listeners.getOrPut(Bulletin::class) { mutableListOf() }
            .remove(::onItemsUpdated as (List<Any>) -> Unit)
        fetchLoader?.cancel()
        likeRequest?.cancel()
        // Cancels each category's load so no callback reaches a destroyed screen.
        for (vm in viewModelList) {
            vm.currentRequest()?.cancel()
        }
    }

    override fun onCreate() {
        super.onCreate()
        lifecycle.coroutineScope.launch {
            // collectLatest cancels handling of an earlier event when a new one arrives.
            // ensureActive stops work already cancelled.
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
            .add(::onCategoriesUpdated as (List<Any>) -> Unit)
        ListenerRegistry.listeners.getOrPut(Bulletin::class) { mutableListOf() }
            .add(::onItemsUpdated as (List<Any>) -> Unit)
        // Disabling before loading means repeated selections of a page do not reload it until
        // something enables it again. An index with no view model does nothing.
        screenViewState.onPageChanged = { index ->
            val vm = viewModelList.getOrNull(index)
            if (vm != null && vm.isEnabled) {
                vm.isEnabled = false
                loadBulletins(vm)
            }
        }
        screenViewState.onBackButtonClicked = { navigator?.goBack() }
        val currentNavigator = navigator
        // The back button is shown only when this screen is not the navigator's root.
        if (currentNavigator != null && !currentNavigator.isRoot()) {
            screenViewState.showBackButton = true
        }
        loadItems()
        // Runs before categories arrive, so it only loads if a view model already exists at the
        // current page.
        screenViewState.onPageChanged(screenViewState.currentPage)
        screenViewState.onCreateClicked = { onCreateBulletinItem() }
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            firstResume = false
        } else {
            // Refreshes on every resume after the first.
            refreshViewModels()
            scheduleRefresh()
        }
    }

    override fun onPause() {
        super.onPause()
        cancelScheduledRefresh()
        // Dropping the alert state and onDetach callbacks here keeps them from outliving the
        // paused screen.
        screenViewState.alertHandler = null
        for (vm in viewModelList) {
            vm.onDetach = null
        }
    }

    override fun onStart() {
        super.onStart()
        refreshViewModels()
        // Until a fetch has succeeded, lastFetchTime is 0, so this loads categories at once and
        // cancels any category request still in flight.
        scheduleRefresh()
    }

    override fun onStop() {
        super.onStop()
        // No refresh fires while the screen is stopped.
        cancelScheduledRefresh()
    }
}
