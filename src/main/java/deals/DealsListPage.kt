/*
 * Renders the category model's items as a scrolling list of image cells, and each cell forwards a
 * tap to onSelected. An empty-state text is centered over the list when there are no items.
 */
package deals

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.compose.ScrollToTopOnItemsChange
import app.compose.drawEmptyText
import app.compose.ImageTextSubtitleCellWithDivider

@Composable
fun DealsListPage(
    viewModel: CategoryModel
) {
    val lazyListState = rememberLazyListState()

    // toList hands the helper a snapshot of the current items.
    ScrollToTopOnItemsChange(lazyListState, viewModel.items.toList())

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = lazyListState,
        ) {
            items(
                count = viewModel.items.size,
                key = { index -> viewModel.items[index].id ?: index },
                contentType = { null }
            ) { index ->
                val item = viewModel.items[index]

                ImageTextSubtitleCellWithDivider(
                    showTopDivider = false,
                    image = item.image,
                    title = item.title,
                    subtitle = item.subtitle,
                    showBottomDivider = item == viewModel.items.lastOrNull(),
                    onClick = { viewModel.onSelected(item) }
                )
            }
        }

        // It is drawn after the list inside the centered Box, so the empty text sits over the
        // middle of the empty column.
        if (viewModel.items.isEmpty()) drawEmptyText(Modifier)
    }
}
