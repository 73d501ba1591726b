/*
 * Draws a scrollable row of tabs tied to a PagerState. The selected tab comes from the pager's
 * current page, and the indicator follows the pager's scroll through pagerTabIndicatorOffset. A
 * tap launches an animated scroll to that tab's page in a coroutine scope kept across
 * recompositions. Each tab shows its title on one line and, when its unread count is positive, a
 * small round badge with that count.
 */
package app.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.core.AppSpacing
import app.theme.AppTheme
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.pagerTabIndicatorOffset
import kotlinx.coroutines.launch

/**
 * A row of tabs over a pager, scrolling sideways when they don't fit. The tab of the current page
 * is marked; tapping a tab scrolls the pager to its page. A tab with unread items shows their
 * count. [tabBarItems] is another name for [items].
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun ScrollableTopTabBar(
    modifier: Modifier = Modifier,
    items: List<TopTabBarItem> = emptyList(),
    pagerState: PagerState,
    tabBarItems: List<TopTabBarItem> = items,
) {
    // Nothing to mark while there are no tabs, or before the pager knows its pages.
    if (tabBarItems.isEmpty()) return
    // The scope lives as long as this bar stays in the composition, so a page animation started by
    // a tap is cancelled when the bar leaves it.
    val scope = rememberCoroutineScope()
    // The pager can have more pages than there are tabs, so the page is clamped to a valid tab
    // index. For example, page 5 with 3 tabs marks tab 2.
    val selected = pagerState.currentPage.coerceIn(0, tabBarItems.lastIndex)
    ScrollableTabRow(
        selectedTabIndex = selected,
        modifier = modifier,
        backgroundColor = AppTheme.colors.surface,
        contentColor = AppTheme.colors.primary,
        edgePadding = AppSpacing.medium,
        indicator = { tabPositions ->
            if (pagerState.pageCount > 0) {
                // Only drawn once the pager has pages, since the offset is computed from the
                // pager's position over the tab positions.
                TabRowDefaults.Indicator(
                    Modifier.pagerTabIndicatorOffset(pagerState, tabPositions),
                    color = AppTheme.colors.primary
                )
            }
        },
        divider = { TabRowDefaults.Divider(color = AppTheme.colors.divider) }
    ) {
        // A tab's list index doubles as its page number, so tabs must be listed in page order.
        tabBarItems.forEachIndexed { index, item ->
            Tab(
                selected = index == selected,
                onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
                selectedContentColor = AppTheme.colors.primary,
                unselectedContentColor = AppTheme.colors.textSecondary,
                text = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = item.title,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = AppTheme.typography.label
                        )
                        // A count of zero or below shows no badge.
                        if (item.unreadCount > 0) {
                            // The inner padding comes after the background, so the circle grows
                            // around the digits, while the outer start padding spaces the badge
                            // away from the title.
                            Text(
                                text = item.unreadCount.toString(),
                                modifier = Modifier
                                    .padding(start = 5.dp)
                                    .background(AppTheme.colors.badgeBackground, CircleShape)
                                    .padding(horizontal = 5.dp, vertical = 1.dp),
                                color = AppTheme.colors.badgeContent,
                                fontSize = 10.sp
                            )
                        }
                    }
                }
            )
        }
    }
}
