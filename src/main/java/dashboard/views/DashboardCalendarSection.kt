/*
 * Renders the dashboard calendar section: a header wired to the state's onAction, then one of
 * three bodies chosen from DialogState. The body is a loading indicator while isVisible() is true,
 * a shadowed card listing every item when there are items, or otherwise an empty-state message
 * whose text depends on isExpanded(). Tapping a listed item passes that item to onDismiss. The
 * state is read directly during composition, so the body is chosen again each time this composable
 * recomposes.
 */
package dashboard.views

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import calendar.CalendarListItemCell
import app.config.DashboardStructureItem
import app.core.AppSpacing
import app.resources.Strings
import app.theme.AppTheme
import util.drawColoredShadow

/**
 * Shared by each cell's padding and each divider's inset, so the dividers line up with the cell
 * content.
 */
private val itemHorizontalPadding = 16.dp

@Composable
fun DashboardCalendarSection(viewModel: DialogState, dashboardStructureItem: DashboardStructureItem) {
    Box(
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppSpacing.verticalPadding)
        ) {
            DashboardSectionHeader(
                dashboardStructureItem = dashboardStructureItem,
                title = stringResource(Strings.dashboardCalendarTitle),
                onAction = viewModel.onAction
            )

            // The loading check comes first, so while isVisible() is true the items stay hidden
            // even when some are present.
            if (viewModel.isVisible()) {
                LoadingIndicator()
            } else if (viewModel.items.isNotEmpty()) {
                // Modifier order matters here: the shadow is drawn before the white rounded
                // background so it sits behind it. clip then keeps the cells' content and click
                // ripples inside the rounded corners. animateContentSize animates height changes
                // as the list grows or shrinks, and the 90dp minimum height keeps a short list
                // from collapsing.
                Column(
                    modifier = Modifier
                        .padding(horizontal = AppSpacing.horizontalPadding)
                        .fillMaxWidth()
                        .heightIn(min = 90.dp)
                        .drawColoredShadow(
                            alpha = 0.07f,
                            offsetX = 5.dp,
                            blurRadius = 4.dp,
                            spread = 10.dp
                        )
                        .background(Color.White, RoundedCornerShape(5.dp))
                        .clip(RoundedCornerShape(5.dp))
                        .animateContentSize(),
                    verticalArrangement = Arrangement.Center
                ) {
                    // Every cell is tappable across its full width, and a tap hands that cell's
                    // item to onDismiss.
                    viewModel.items.forEachIndexed { index, calendarItem ->
                        CalendarListItemCell(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    viewModel.onDismiss(calendarItem)
                                }
                                .padding(horizontal = itemHorizontalPadding, vertical = 18.dp),
                            item = calendarItem,
                        )

                        // Separator
                        if (index != viewModel.items.size - 1) {
                            // Dividers go only between items, never after the last one; with three
                            // items, dividers follow indexes 0 and 1.
                            Divider(
                                modifier = Modifier
                                    .padding(horizontal = itemHorizontalPadding),
                                color = AppTheme.colors.borderColor,
                                thickness = 1.dp
                            )
                        }
                    }
                }
            } else {
                // With no items, the message switches on isExpanded(): calendarEmptyExpanded when
                // it is true, calendarEmpty otherwise.
                renderEmptyState(
                    stringResource(
                        if (viewModel.isExpanded()) Strings.calendarEmptyExpanded
                        else Strings.calendarEmpty
                    )
                )
            }
        }
    }
}
