/*
 * Provides an abstract Compose list screen that host code drives by setting properties and
 * callbacks. The constructor installs the content once: a top bar, then a swipe-refresh container
 * holding a lazy list and an empty-state message, with a loader overlay and an optional alert
 * after them. Most properties are backed by Compose state, so setting the title, items, loading,
 * refresh or load-more flags recomposes whatever reads them. Subclasses must supply renderCell and
 * may override keys, padding, the list modifier and each render step. Scroll movement goes out
 * through the scrolled callback every time the list's scroll handling recomposes.
 */
package nl.fentevex.base.screens.base

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.compose.NavigationBackButton
import app.compose.ScrollToTopOnItemsChange
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.ZMAlertForHandler
import app.compose.AnimatedLoaderOverlay
import app.compose.drawEmptyText
import app.core.DialogState
import app.resources.Strings
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.android.StringResolver
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlinx.coroutines.launch

abstract class BaseListScreenView(context: Context, lifecycleOwner: LifecycleOwner) : ComposeScreenView(context, lifecycleOwner) {

	private val showBackButtonState = mutableStateOf(true)
	/**
	 * itemList is held in state, so Compose sees changes made inside the current list and the
	 * assignment of a new list.
	 */
	private var itemList by mutableStateOf(mutableStateListOf<Any>())
	private val titleState = mutableStateOf("")
	private val loadingOverlayState = mutableStateOf(false)
	private val refreshingState = mutableStateOf(false)
	private val pullToRefreshEnabledState = mutableStateOf(true)
	private val showLoadMoreState = mutableStateOf(false)
	/**
	 * A value of -1 means no scroll is pending. renderLazyList takes any value of 0 or more once
	 * and then sets it back to -1.
	 */
	private val scrollToIndexState = mutableStateOf(-1)
	/**
	 * A null handler shows nothing. A non-null handler is drawn only while its isVisible is true.
	 */
	private val alertHandlerState = mutableStateOf<DialogState?>(null)

	var alertHandler by alertHandlerState

	/**
	 * Returning null leaves LazyColumn to key items by position. A key function is called for
	 * every index up to itemCount, so it also gets items.size when showLoadMore is true.
	 */
	open fun getLazyListKeyFunc(): ((index: Int) -> Any)? {
		return null
	}

	var onBackButtonClicked: () -> Unit = {}
	var onItemClicked: (Any) -> Unit = {}
	var onRefreshPulled: () -> Unit = {}
	var scrolled: (firstVisibleIndex: Int, direction: Int, lazyListState: LazyListState) -> Unit = { _, _, _ -> }
	open val emptyListText: String = StringResolver.getString(context, Strings.emptyList)

	/**
	 * These fields hold the first visible index and offset from the previous handleScrolled pass
	 * and are used to work out the direction. They are plain fields, not state, so writing them
	 * triggers no recomposition.
	 */
	private var lastFirstIndex = 0
	private var lastFirstOffset = 0

	init {
		composeView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		setupView(composeView)

		composeView.setContent {
			AppThemeForSystem {
				Column(
					modifier = Modifier.fillMaxSize(),
					verticalArrangement = Arrangement.Top
				) {
					renderTopBarAndStatusBar()
					Box(
						modifier = Modifier
							.fillMaxSize()
							.background(AppTheme.colors.background)
					) {
						renderContent()
					}
				}

				AnimatedLoaderOverlay(visible = isLoadingOverlay())
				if (alertHandler?.isVisible == true) {
					ZMAlertForHandler(alertHandler!!)
				}
			}
		}
	}

	@Composable
	protected open fun renderContent() {
		renderSwipeRefreshAndList()
	}

	@Composable
	protected open fun renderEmptyState() {
		// The empty message appears only when items is empty and no refresh is running. If the
		// list is cleared and refreshing is set, the message stays hidden until refreshing goes
		// back to false.
		if (items.isEmpty() && isRefreshing() != true) {
			Box(
				modifier = Modifier
					.fillMaxSize(),
				contentAlignment = Alignment.Center
			) {
				drawEmptyText(
					modifier = Modifier.fillMaxWidth(),
					text = emptyListText
				)
			}
		}
	}

	@Composable
	protected open fun renderTopBarAndStatusBar() {
		ZMTopAppBarAndStatusBar(
			title = { Text(title) },
			navigationIcon = if (showBackButton) {
				{ NavigationBackButton { onBackButtonClicked() } }
			} else null
		)
	}

	@Composable
	protected open fun renderLazyCell(index: Int) {
		when {
			// When showLoadMore is set, index items.size is the extra trailing cell counted by
			// itemCount, so renderCell only gets indices inside items.
			isLoadMoreItem(index) -> LoadMoreView()
			else -> renderCell(index)
		}
	}

	@Composable
	protected abstract fun renderCell(index: Int)

	@Composable
	open fun renderLazyList() {
		val lazyListState = rememberLazyListState()
		val coroutineScope = rememberCoroutineScope()

		// The key is a copy made with toList, so a change made inside the list produces a new key
		// value.
		ScrollToTopOnItemsChange(lazyListState = lazyListState, key = items.toList())
		handleScrolled(lazyListState)

		// SideEffect runs after each composition that is applied. The target is copied and the
		// state reset before the launch, so later compositions do not start the same scroll again.
		// For example, setting scrollToIndex = 5 animates to item 5 once and leaves the state at
		// -1.
		SideEffect {
			if (scrollToIndex >= 0) {
				val targetIndex = scrollToIndex
				scrollToIndex = -1
				coroutineScope.launch {
					lazyListState.animateScrollToItem(targetIndex)
				}
			}
		}

		LazyColumn(
			modifier = Modifier.fillMaxSize().lazyListModifier(),
			state = lazyListState,
			contentPadding = lazyListContentPadding()
		) {
			items(
				count = itemCount(),
				key = getLazyListKeyFunc()
			) { index ->
				renderLazyCell(index)
			}
		}
	}

	@Composable
	protected open fun handleScrolled(lazyListState: LazyListState) {
		// the first laid-out index, not the layout info: that is new after every measure pass, and a
		// recomposition on each pass would measure the list again
		val firstLaidOutIndex by remember { derivedStateOf { lazyListState.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0 } }
		val firstVisibleIndex by remember { derivedStateOf { lazyListState.firstVisibleItemIndex } }
		val firstVisibleItemScrollOffset by remember { derivedStateOf { lazyListState.firstVisibleItemScrollOffset } }

		// Example: a previous pass at index 3, offset 40, and a current pass at 3, 10, give an
		// index delta of 0 and an offset delta of -30, so the direction is -1. Moving to index 4
		// at offset 0 gives an index delta of 1, so the direction is 1.
		val indexDeltaY = firstVisibleIndex - lastFirstIndex
		val offsetDelta = firstVisibleItemScrollOffset - lastFirstOffset

		// 1 when moved towards the end of the list, -1 towards the start, 0 when unchanged
		val scrollDirection = if (indexDeltaY == 0) {
			if (offsetDelta == 0) 0 else if (offsetDelta > 0) 1 else -1
		} else if (indexDeltaY > 0) 1 else -1

		// The reported index is the first item in the layout info, not firstVisibleItemIndex, and
		// it falls back to 0 when nothing is laid out.
		notifyScrolled(firstLaidOutIndex, scrollDirection, lazyListState)

		// These are stored after the notification, so the next pass compares against this one.
		lastFirstIndex = firstVisibleIndex
		lastFirstOffset = firstVisibleItemScrollOffset
	}

	@Composable
	protected fun renderSwipeRefreshAndList() {
		renderSwipeRefreshContainer(
			modifier = Modifier
		) {
			renderLazyList()
			// The empty state is composed after the list inside the same container, so its
			// centered text is drawn over the empty list.
			renderEmptyState()
		}
	}

	@Composable
	protected open fun renderSwipeRefreshContainer(
		modifier: Modifier,
		content: @Composable () -> Unit
	) {
		// Reading isRefreshing and isPullToRefreshEnabled here ties the container to those states,
		// so setRefreshing and setPullToRefreshEnabled recompose it.
		val swipeRefreshState = rememberSwipeRefreshState(isRefreshing = isRefreshing())
		val isEnabled = isPullToRefreshEnabled()
		SwipeRefresh(
			state = swipeRefreshState,
			onRefresh = { onRefreshPulled() },
			modifier = modifier,
			swipeEnabled = isEnabled,
			content = content
		)
	}

	/**
	 * This is true only for indices at or past the end of items, and only while showLoadMore is
	 * true.
	 */
	open fun isLoadMoreItem(index: Int) = showLoadMore && index >= items.size

	var showLoadMore by showLoadMoreState
	var items: SnapshotStateList<Any>
		get() = itemList
		set(value) {
			itemList = value
		}

	fun isLoadingOverlay() = loadingOverlayState.value
	var title by titleState

	fun isPullToRefreshEnabled() = pullToRefreshEnabledState.value
	fun isRefreshing() = refreshingState.value

	@Composable
	open fun lazyListContentPadding() = PaddingValues(0.dp)

	open fun Modifier.lazyListModifier(): Modifier = this
	var showBackButton by showBackButtonState
	var scrollToIndex by scrollToIndexState

	// One extra trailing cell holds the load-more indicator
	open fun itemCount() = items.size + if (showLoadMore) 1 else 0

	fun setLoadingOverlay(value: Boolean) {
		loadingOverlayState.value = value
	}

	fun setPullToRefreshEnabled(value: Boolean) {
		pullToRefreshEnabledState.value = value
	}

	fun setRefreshing(value: Boolean) {
		refreshingState.value = value
	}

	/**
	 * This is the point where subclasses can override scroll notification. By default it passes
	 * the values straight to the scrolled callback.
	 */
	protected open fun notifyScrolled(firstVisibleIndex: Int, direction: Int, lazyListState: LazyListState) {
		scrolled(firstVisibleIndex, direction, lazyListState)
	}
}
