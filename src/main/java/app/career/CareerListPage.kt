/*
 * Shows the view model's items as a scrolling list of image, title and subtitle cells, each click
 * going to the view model, and centers an empty-state text over the list when there are no items.
 * A shared list state scrolls back to the top whenever the item list changes.
 */
package app.career

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.compose.ImageTextSubtitleCellWithDivider
import app.compose.ScrollToTopOnItemsChange
import app.compose.drawEmptyText

@Composable
fun CareerListPage(viewModel: CategoryViewModel) {
    val listState = rememberLazyListState()
    ScrollToTopOnItemsChange(listState, viewModel.items.toList())
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
            // Items are keyed by id so each cell keeps its state when items move, and ids must be
            // unique because Compose rejects duplicate keys. Only the last item draws a bottom
            // divider.
            items(viewModel.items, key = {
                it.id
            }) { item ->
                ImageTextSubtitleCellWithDivider(
                    showTopDivider = false,
                    title = item.title,
                    subtitle = item.subtitle,
                    image = item.imageUrl,
                    showBottomDivider = item == viewModel.items.lastOrNull(),
                    onClick = { viewModel.onItemClicked(item) })
            }
        }
        if (viewModel.items.isEmpty()) {
            drawEmptyText(Modifier)
        }
    }
}
