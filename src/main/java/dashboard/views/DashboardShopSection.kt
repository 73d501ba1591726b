/*
 * Renders the dashboard's shop section: a header with a refresh action, then either a horizontal
 * row of product cards or a loading or empty placeholder. DashboardShopSection reads the items,
 * flags and callbacks from the passed state and gives each product, with its click callback, to
 * ShopListItem. ShopListItem draws a cropped image above a fixed-height title. Card widths come
 * from the row's measured size, so the row must be measured before the cards get a real width.
 */
package dashboard.views

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import app.R
import app.util.withDensity
import app.util.withPlaceholder
import app.config.DashboardStructureItem
import app.theme.AppTheme
import app.core.AppSpacing
import app.catalog.Product

@Composable
fun DashboardShopSection(
    viewModel: ItemGroupListState,
    dashboardStructureItem: DashboardStructureItem
) {
    // animateContentSize animates the height change when the body switches between the card row
    // and a placeholder.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = AppSpacing.sectionVertical)
            .animateContentSize()
    ) {
        // The header's refresh action calls the state's onDismiss callback.
        DashboardSectionHeader(
            dashboardStructureItem,
            title = stringResource(R.string.dashboard_shop_title),
            titleColor = AppTheme.colors.sectionTitle,
            onRefresh = viewModel.onDismiss
        )

        if (viewModel.items.isNotEmpty()) {
            val listState = rememberLazyListState()
            // The size starts at zero, so on the first pass every card is 0dp wide. onSizeChanged
            // then stores the real size, and that state change recomposes the cards at their
            // proper width.
            var rowSize by remember { mutableStateOf(IntSize(0, 0)) }
            LazyRow(
                Modifier
                    .fillMaxWidth()
                    .onSizeChanged { rowSize = it },
                listState,
                contentPadding = PaddingValues(horizontal = AppSpacing.screenHorizontal),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.Start),
            ) {
                // Items are keyed by position. For a row measured at 1000 px, each card is 360 px
                // wide, converted to dp with the current density.
                items(viewModel.items) { item ->
                    ShopListItem(
                        // Each card takes 36% of the row's measured width.
                        Modifier.width(with(LocalDensity.current) { (rowSize.width * 0.36f).toDp() }),
                        item
                    ) {
                        viewModel.onItemClick.invoke(item)
                    }
                }
            }
        } else {
            // With no items, editMode true shows the loading placeholder. Otherwise the empty
            // message's wording depends on selectionMode.
            when {
                viewModel.editMode -> DashboardSectionLoading()
                else -> DashboardSectionEmpty(
                    if (viewModel.selectionMode) stringResource(R.string.dashboard_shop_empty_selection)
                    else stringResource(R.string.dashboard_shop_empty)
                )
            }
        }
    }
}

/**
 * The caller sets the card width through modifier, and the image height follows from that width.
 */
@Composable
private fun ShopListItem(
    modifier: Modifier = Modifier,
    item: Product,
    onClick: () -> Unit = {}
) {
    // Clipping before clickable keeps the press ripple inside the card shape.
    Column(
        modifier
            .clip(AppTheme.shapes.card)
            .clickable { onClick() }
    ) {
        // Width over height is 1.34, so a card 360 px wide gets an image area about 269 px tall.
        // The placeholder colour shows behind it until the image loads.
        Box(
            Modifier
                .aspectRatio(1.34f)
                .background(AppTheme.colors.imagePlaceholder, AppTheme.shapes.card)
                .clip(AppTheme.shapes.card)
        ) {
            // Crop fills the box and cuts off the overflow. With a null contentDescription,
            // accessibility services skip the image.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(item.image)
                    .withPlaceholder(AppTheme.images.placeholder)
                    .build(),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(AppTheme.shapes.card)
            )
        }

        Spacer(modifier = Modifier.height(5.dp))

        // Fixed height leaving room for two lines of the title.
        val titleHeight = AppTheme.typography.cardTitle.fontSize * 2.7
        // The height is computed from the style's font size, but the text renders at the explicit
        // 14sp, which takes precedence over the style. The fixed height keeps cards aligned
        // whether a title needs one line or two.
        Text(
            text = item.title,
            modifier = Modifier.height(withDensity { titleHeight.toDp() }),
            fontSize = 14.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = AppTheme.typography.cardTitle
        )
    }
}
