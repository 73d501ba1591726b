/*
 * Drives the shop screen by loading the variant's categories and keeping one ShopCategoryViewModel
 * per category on the view. onStart and onResume reload only when the data is stale, onStop
 * cancels the pending request, and a collector started in onAttach reloads after each
 * order-cleared event. Each load marks the view and its pages as refreshing. On success it
 * rebuilds the pages through applyCategories; on failure it shows a retry dialog.
 */
package shop

import androidx.lifecycle.coroutineScope
import app.ixvario.edit2.ShopOrderClearedEvent
import app.banner.PagedListRequest
import app.core.DialogState
import app.core.EventBus
import app.resources.Strings
import app.shop.ShopOrderSummaryController
import app.shop.detail.ShopItemViewModel
import app.catalog.Category
import app.util.android.StringResolver
import nl.fentevex.base.screens.base.ActivityAwareScreen
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

class ShopScreenController(private val shopType: ShopVariant) : ActivityAwareScreen() {

	private val registry = ShopItemTracker.Factory.forShopType(shopType)
	/**
	 * Built on first access, so context is read then rather than at construction.
	 */
	private val state by lazy {
		ShopScreenView(context, this, shopType, registry)
	}
	private var loadJob: PagedListRequest? = null
	private var clearedEventsJob: Job? = null
	/**
	 * Zero makes the first staleness check pass, so the first start always loads.
	 */
	private var lastLoadedAt: Long = 0

	override fun createView(): ShopScreenView = state

	override fun onStart() {
		super.onStart()
		reloadIfStale()
	}

	override fun onResume() {
		super.onResume()
		reloadIfStale()
	}

	override fun onStop() {
		super.onStop()
		// lastLoadedAt is set only on success, so a cancelled load leaves the data stale and the
		// next start reloads.
		loadJob?.cancel()
	}

	override fun onDetach() {
		super.onDetach()
		// Clears the pending alert and the pages' host links while detached.
		state.alertHandler = null
		getViewModels().forEach {
			it.host = null
		}
	}

	override fun onAttach() {
		super.onAttach()
		state.onBackButtonClicked = {
			navigator?.goBack()
		}
		if (navigator?.isRoot() == false) {
			state.showBackButton = true
		}
		state.onGoToOrderSummaryButtonClicked = {
			navigator?.push(ShopOrderSummaryController(shopType))
		}
		state.onPageChanged(state.currentPage)
		// Cancels the collector from an earlier attach, so repeated attaches never leave two
		// collectors reloading on the same event.
		clearedEventsJob?.cancel()
		clearedEventsJob = lifecycle.coroutineScope.launch {
			EventBus.eventFlow.filterIsInstance<ShopOrderClearedEvent>().collectLatest {
				// collectLatest cancels the previous block when a new event arrives; this check
				// stops a cancelled block before it starts a load.
				currentCoroutineContext().ensureActive()
				loadShop()
			}
		}
	}

	// Reloads when the last successful load is older than 30 minutes.
	private fun reloadIfStale() {
		if (System.currentTimeMillis() - lastLoadedAt > 30 * 60 * 1000) {
			loadShop()
		}
	}

	private fun loadShop() {
		// Only one request stays live, because a reload replaces any request still pending.
		loadJob?.cancel()
		state.loading = true
		state.viewModels.forEach {
			it.isRefreshing = true
		}
		loadJob =
			PagedListRequest(
				pageSize = -1,
				requestUrlPath = shopType.route,
				parseItemFunction = { Category(it) },
				onSuccess = { headers, items ->
					state.loading = false
					state.viewModels.forEach {
						it.isRefreshing = false
					}
					applyCategories(items as List<Category>)
					lastLoadedAt = System.currentTimeMillis()
				},
				onFailure = { error, status ->
					state.loading = false
					state.viewModels.forEach {
						it.isRefreshing = false
					}
					val alert = DialogState().apply {
						title = StringResolver.getString(context, Strings.shopLoadErrorTitle)
						text = StringResolver.getString(context, Strings.shopLoadErrorMessage)
						setConfirmButton(StringResolver.getString(context, Strings.retry)) {
							loadShop()
						}
						setCancelButton(StringResolver.getString(context, Strings.cancel))
					}
					state.alertHandler = alert
				}
			)
	}

	private fun getViewModels(): List<ShopCategoryViewModel> = state.viewModels

	private fun applyCategories(list: List<Category>) {

		// Read before the category list is replaced, so the pager can return to the same category
		// after a reload.
		val currentCategory: Category? = state.categories.getOrNull(state.currentPage)
		val viewModels = mutableListOf<ShopCategoryViewModel>()
		list.forEach { category ->
			val existing = state.viewModels.firstOrNull { it.category.id == category.id }
			// Matching by category id keeps the existing view model's selection, handlers and rows
			// list across reloads.
			if (existing != null) {
				existing.category = category
				viewModels += existing
			} else {
				viewModels += ShopCategoryViewModel(category).apply {
					setOnRefresh {
						loadShop()
					}
					onItemClick = { clickedItem ->
						navigator?.push(ShopItemViewModel(shopType, clickedItem))
					}
				}
			}
		}
		state.viewModels = viewModels

		state.categories.clear()
		state.categories += list

		state.scrollToCategory(currentCategory)

		state.viewModels.forEach {
			// Rows are rebuilt from scratch: a sub-category with items A, B, C yields a header row
			// carrying A, then A marked first, B, and C marked last.
			it.itemRows.clear()
			list.firstOrNull { category ->
				category.id == it.category.id
			}?.subCategories?.forEach { subCategory ->
				if (subCategory.items.isNotEmpty()) {
					it.itemRows += ShopItemRow(
						subCategory,
						subCategory.items.first(),
						false,
						false
					)
					subCategory.items.forEach { item ->
						it.itemRows += ShopItemRow(
							null,
							item,
							item.id == subCategory.items.firstOrNull()?.id,
							item.id == subCategory.items.lastOrNull()?.id
						)
					}
				}
			}
		}
	}
}
