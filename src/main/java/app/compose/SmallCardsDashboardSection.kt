/*
 * Renders a dashboard section as a header followed by a loading indicator, a horizontal row of
 * cards, or an empty message. SmallCardsDashboard picks the body and passes items with their
 * title, subtitle and click lambdas to DashboardRow. DashboardRow measures its own size and hands
 * it to every DashboardCard, so each card's width is a fraction of the row. The measured size
 * lives in remembered state that starts at zero, so cards are first laid out with no width and
 * recompose once the row reports its size.
 */
package app.compose

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import app.R
import app.core.AppSpacing
import app.theme.AppTheme
import app.util.coloredShadow
import app.util.withDensity
import app.config.DashboardStructureItem
import dashboard.views.DashboardSectionEmpty
import dashboard.views.DashboardSectionHeader
import dashboard.views.DashboardSectionLoading

@Composable
private fun DashboardCard(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String,
    enabled: Boolean = true,
    rowSize: IntSize,
    onClick: () -> Unit
) {
    // Padding is applied on both sides of the width, so the card takes the computed width plus 4
    // dp on each side, and its content gets the width minus 4 dp on each side; for example, a 1000
    // px row gives a 420 px width.
    Box(
        modifier = modifier
            .padding(horizontal = 4.dp)
            // Each card takes 42% of the row width
            .width(with(LocalDensity.current) { (rowSize.width * 0.42f).toDp() })
            .padding(horizontal = 4.dp),
    ) {
        // The shadow comes before clip so it is not cut off by the rounded shape, clickable comes
        // after clip so the click area follows that shape, and padding comes last so the whole
        // card stays clickable.
        Column(
            modifier = Modifier
                .coloredShadow(
                    color = Color.Black,
                    alpha = 0.07f,
                    borderRadius = 8.dp,
                    offsetY = 2.dp,
                    shadowRadius = 7.dp,
                )
                .clip(AppTheme.shapes.medium)
                .background(Color.White)
                .clickable(
                    enabled = enabled,
                    onClick = onClick,
                )
                .padding(13.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Fixed height of about two title lines
            val titleHeight = AppTheme.typography.cardTitle.fontSize * 2.1
            // Reserving this height means a one-line title takes as much room as a two-line one,
            // so cards in a row stay the same height.
            Text(
                modifier = Modifier.height(withDensity { titleHeight.toDp() }).fillMaxWidth(),
                text = title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppTheme.typography.cardTitle
            )
            Spacer(modifier = Modifier.height(5.dp))
            Text(
                text = subtitle,
                color = AppTheme.colors.subtitle,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.caption
            )
        }
    }
}
/**
 * Each item passes through the title and subtitle lambdas, and its onItemClick call is wrapped
 * into a no-argument click handler for its card.
 */
@Composable
private fun <T> DashboardRow(
    modifier: Modifier = Modifier,
    items: List<T>,
    title: (T) -> String,
    subtitle: (T) -> String,
    onItemClick: (T) -> Unit
) {
    // Writing this state from onSizeChanged triggers recomposition, so the cards pick up the new
    // row width after each resize.
    val dashboardRowSize = remember {
        mutableStateOf(IntSize(0, 0))
    }

    LazyRow(
        modifier = modifier.fillMaxWidth()
            .onSizeChanged {
                dashboardRowSize.value = it
            },
        contentPadding = PaddingValues(horizontal = 13.dp),
    ) {
        items(items) { item ->
            DashboardCard(
                title = title(item),
                subtitle = subtitle(item),
                onClick = {
                    onItemClick(item)
                },
                rowSize = dashboardRowSize.value
            )
        }
    }
}

/**
 * The header is always shown. Below it, the body checks loading first, then whether there are
 * items, and falls back to the empty message. By default, showAllButton is true only when items is
 * not empty.
 */
@Composable
fun <T> SmallCardsDashboard(
    modifier: Modifier = Modifier,
    items: List<T>,
    dashboardStructureItem: DashboardStructureItem,
    defaultTitle: String,
    onAllButtonClicked: () -> Unit,
    showAllButton: Boolean = items.isNotEmpty(),
    isLoading: Boolean,
    isFiltered: Boolean,
    title: (T) -> String,
    subtitle: (T) -> String,
    onItemClick: (T) -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .animateContentSize()
            .padding(vertical = AppSpacing.default),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        DashboardSectionHeader(
            dashboardStructureItem = dashboardStructureItem,
            defaultTitle = defaultTitle,
            showAllButton = showAllButton,
            onAllButtonClicked = onAllButtonClicked
        )
        // Loading takes precedence, so any items passed in stay hidden while isLoading is true.
        when {
            isLoading -> DashboardSectionLoading()
            items.isNotEmpty() -> {
                DashboardRow(
                    items = items,
                    title = title,
                    subtitle = subtitle,
                    onItemClick = onItemClick
                )
            }
            else -> {
                // isFiltered chooses between the filtered and unfiltered empty-message strings.
                DashboardSectionEmpty(
                    text = stringResource(
                        if (isFiltered) R.string.dashboard_filtered_empty else R.string.dashboard_empty
                    )
                )
            }
        }

    }

}
