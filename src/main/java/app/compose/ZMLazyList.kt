/*
 * Builds a swipe-to-refresh list on a LazyColumn with a load-more trigger. LazyList renders one
 * cell per index, appends a footer that fades in while hasMore is true, and draws emptyView over
 * the list when showEmpty holds. When onLoadMore is given, ShouldLoadMore runs during composition.
 * It compares the list's current first visible index and offset with the values a remembered
 * ScrollState kept from the previous run to find the scroll direction. It then fires the callback
 * once the last visible item reaches the threshold.
 */
package app.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.theme.AppTheme
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState

/**
 * items is used only for its size and last index, and cells receive just the index, so the caller
 * reads its own data; showEmpty defaults to true only for an empty list that is not loading.
 */
@Composable
fun LazyList(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    state: LazyListState = rememberLazyListState(),
    items: List<Any?>,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    onRefresh: () -> Unit = {},
    hasMore: Boolean = false,
    onLoadMore: (() -> Unit)? = null,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    showEmpty: Boolean = items.isEmpty() && isLoading == false,
    listItemCell: @Composable (index: Int) -> Unit,
    emptyView: @Composable () -> Unit = {},
    footer: @Composable () -> Unit = {},
) {
    Box(modifier = modifier) {
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = isLoading),
            onRefresh = { onRefresh() },
            swipeEnabled = enabled,
        ) {
            if (onLoadMore != null) {
                // threshold is items.lastIndex, so loading triggers once the final data row is
                // visible; for an empty list it is -1, which any visible index passes.
                ShouldLoadMore(lazyListState = state, threshold = items.lastIndex, onShouldLoadMore = onLoadMore)
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = state,
                contentPadding = contentPadding,
                verticalArrangement = verticalArrangement,
            ) {
                items(items.size) { index ->
                    listItemCell(index)
                }
                // The footer is a separate item after the rows, so its index equals items.size and
                // it counts among the visible items that ShouldLoadMore inspects.
                item {
                    AnimatedVisibility(
                        visible = hasMore,
                        enter = fadeIn(),
                        exit = shrinkVertically() + fadeOut(),
                    ) {
                        footer()
                    }
                }
            }
            // Drawn after the LazyColumn in the same SwipeRefresh content, so the empty view lies
            // on top of the list.
            if (showEmpty) {
                emptyView()
            }
        }
    }
}

@Composable
fun EmptyView(
    message: String = stringResource(R.string.list_empty),
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        AppText(Modifier.fillMaxWidth(), message)
    }
}

@Composable
fun LoadMoreView() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(15.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = AppTheme.colors.primary)
    }
}

@Composable
fun ShouldLoadMore(
    lazyListState: LazyListState,
    threshold: Int,
    onShouldLoadMore: () -> Unit,
    onScroll: (ScrollState) -> Unit = {},
) {
    // Survives recomposition and holds the position seen in the previous run.
    val state = remember {
        ScrollState()
    }
    val layoutInfo = remember { derivedStateOf { lazyListState.layoutInfo } }
    val firstVisibleItemIndex = remember{derivedStateOf { lazyListState.firstVisibleItemIndex }}
    val firstVisibleItemScrollOffset = remember{derivedStateOf { lazyListState.firstVisibleItemScrollOffset }}

    val lastVisibleItem = layoutInfo.value.visibleItemsInfo.lastOrNull()
    // With no visible items, lastIndex falls back to 0.
    val lastIndex = lastVisibleItem?.index ?: 0

    // Example: previous index 3 and offset 40, now index 3 and offset 10, gives totalScroll 0 and
    // partScroll -30, so direction is -1.
    val totalScroll = firstVisibleItemIndex.value - state.lastIndex
    val partScroll = firstVisibleItemScrollOffset.value - state.lastOffset

    // 1: scrolled towards the end, -1: towards the start, 0: not moved
    val direction = when {
        totalScroll == 0 -> when {
            partScroll == 0 -> 0
            partScroll > 0 -> 1
            else -> -1
        }
        totalScroll > 0 -> 1
        else -> -1
    }
    // Fires when the threshold is reached while moving forward, or while unmoved at the very top,
    // such as when the whole list fits on screen; backward movement never fires.
    if (lastIndex >= threshold && (direction >= 1 ||
                direction == 0 && firstVisibleItemIndex.value == 0 && firstVisibleItemScrollOffset.value == 0)
    ) {
        onShouldLoadMore()
    }
    // Stored after the check, so the next run measures direction against this position.
    state.lastIndex = firstVisibleItemIndex.value
    state.lastOffset = firstVisibleItemScrollOffset.value
    onScroll(state)
}
