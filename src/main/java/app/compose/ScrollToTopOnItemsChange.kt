/*
 * When key changes, this jumps the list back to its first item, but only if index 0 was the first
 * visible item beforehand. The top check is recomputed only when the first visible index changes.
 */
package app.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ScrollToTopOnItemsChange(
    lazyListState: LazyListState,
    key:           Any?
) {
    val coroutineScope    = rememberCoroutineScope()
    val firstVisibleIndex by remember {
        derivedStateOf {
            lazyListState.firstVisibleItemIndex
        }
    }
    // Only keep the list pinned to the top if it was already at the top
    val scrollToTop       = remember(firstVisibleIndex) {
        lazyListState.firstVisibleItemIndex == 0
    }

    OnValueChange(key) {
        if (scrollToTop) {
            coroutineScope.launch {
                // Offset 0 also undoes a partial scroll within item 0, and the jump has no
                // animation.
                lazyListState
                    .scrollToItem(
                        0,
                        0
                    )
            }
        }
    }
}
