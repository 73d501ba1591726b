package app.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.config.DashboardStructureItem
import app.resources.IconIds

/** The loader overlay, shown while [visible]. */
@Composable
fun LoaderOverlay(visible: Boolean) = AnimatedLoaderOverlay(visible = visible)

/** The mark on an image that stands for more images behind it. */
@Composable
fun MultipleImagesIndicator(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(IconIds.ic_image_action),
        contentDescription = null,
        modifier = modifier.padding(8.dp)
    )
}

/**
 * A small-cards section (suspensions): header, a row of cards or a loading or empty state.
 */
@Composable
fun <T> ZMSmallCardsDashboardSection(
    items: List<T>,
    dashboardStructureItem: DashboardStructureItem,
    title: String,
    onRefresh: () -> Unit,
    empty: Boolean,
    loading: Boolean,
    titleSelector: T.() -> String,
    subtitleSelector: T.() -> String,
    onItemClick: (T) -> Unit,
) = SmallCardsDashboard(
    items = items,
    dashboardStructureItem = dashboardStructureItem,
    defaultTitle = title,
    onAllButtonClicked = onRefresh,
    isLoading = empty,
    isFiltered = loading,
    title = { it.titleSelector() },
    subtitle = { it.subtitleSelector() },
    onItemClick = onItemClick,
)
