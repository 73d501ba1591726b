/*
 * Builds the information tab of a detail screen in Compose: a pull-to-refresh list whose first
 * item holds an optional image header, title row, HTML description, intro text and a members
 * section header, followed by paged member cells and a loading-more spinner. All state comes from
 * ItemViewModel. The composables read its properties and write a few back (headerSize,
 * headerScrollOffset, hasFilters, appliedRange), while taps and refreshes go to its on* methods
 * and the pager. One LazyListState is shared by scroll-to-top, load-more and the header scroll
 * offset. A range filter opens from the section header into a bottom sheet, and a floating add
 * button sits over the list while canLoadMore is true.
 */
package ixvario.detail.information

import app.content.Member
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import app.R
import app.compose.DefaultListCell
import app.compose.showBottomSheetDialog
import app.compose.FlexRow
import app.compose.DefaultListCellImage
import app.compose.ListCellContainer
import app.compose.ScrollToTopOnItemsChange
import app.compose.ShouldLoadMore
import app.compose.ListCellText
import app.compose.LoaderOverlay
import app.compose.SectionHeader
import app.compose.StateChangeEffect
import app.compose.Tag
import app.compose.TextWithUrlDetection
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.compose.ZMTopAppBar
import app.core.AppConfig
import app.core.AppSpacing
import app.resources.IconIds
import app.richtext.HtmlText
import app.richtext.rememberHtmlCompose
import nl.fentevex.textpage.ImageHeader
import app.theme.AppTheme
import app.util.CornerPosition
import app.util.clickableRipple
import app.util.clipCorners
import app.util.conditional
import app.util.buttonPadding
import app.util.paddingBottomNavBarsWithImeComparedToWindow
import app.util.withDensity
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState

@Composable
fun IxvarioDetailScreenInformationPage(
    viewModel: ItemViewModel,
    isExtended: Boolean,
) {
    // This same state object is passed to ScrollToTopOnItemsChange, ScrollOffset, ShouldLoadMore
    // and the LazyColumn, so all of them observe and drive one scroll position.
    val listState = rememberLazyListState()

    // A reloaded first page of members scrolls the list back to the top.
    ScrollToTopOnItemsChange(listState, viewModel.pager.events.scrollToTop)

    // Composed before the list so the alert is part of the page whenever its conditions in
    // HandleAlert hold.
    HandleAlert(viewModel)

    // Scroll offset
    ScrollOffset(viewModel, listState, viewModel.headerSize)

    val modifier0 = Modifier.fillMaxSize()
    // The outer Box gets the bottom inset from viewModel.padding; the list content padding and the
    // floating button add viewModel.padding.value again on top of this.
    val modifier1 = modifier0.paddingBottomNavBarsWithImeComparedToWindow(viewModel.padding)

    Box(
        modifier = modifier1
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            val insets = WindowInsets.statusBars
            // weight(1f) inside the Column gives the refresh container all remaining height, and
            // rememberSwipeRefreshState mirrors viewModel.busy so the spinner shows while the view
            // model is busy.
            SwipeRefresh(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                state = rememberSwipeRefreshState(viewModel.busy),
                indicatorPadding = if (isExtended) {
                    // Keep the refresh indicator below the status bar
                    PaddingValues(top = withDensity { insets.getTop(this).toDp() } + 40.dp)
                } else {
                    // When not extended, the indicator starts at the very top of the refresh area
                    // and is not clipped (clipIndicatorToPadding is false).
                    PaddingValues(0.dp)
                },
                onRefresh = {
                    viewModel.onReload()
                },
                indicator = { state, trigger ->
                    SwipeRefreshIndicator(state, trigger)
                },
                clipIndicatorToPadding = isExtended
            ) {
                // Gets the last loaded index, which is -1 while no members are loaded, and the
                // pager's loadMore as the callback.
                ShouldLoadMore(
                    listState,
                    viewModel.pager.loadedItems().lastIndex,
                    { viewModel.pager.loadMore() }
                )
                // Bottom padding reserves room for the floating button only while it can show.
                // With canLoadMore true it is two vertical spacings plus 60 dp plus
                // viewModel.padding. With canLoadMore false it is one vertical spacing plus
                // viewModel.padding.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(
                        bottom = AppSpacing.vertical +
                            (if (viewModel.canLoadMore) 60.dp + AppSpacing.vertical else 0.dp) +
                            viewModel.padding.value
                    ),
                    verticalArrangement = Arrangement.Top
                ) {
                    // Everything above the members list is one lazy item, so ScrollOffset treats a
                    // first visible index of 0 as "still inside the header block".
                    item {
                        // The image header shows when imageUrl is non-null and non-empty, or when
                        // hasMembers is true. If neither holds, no header is drawn and
                        // onSizeChanged never updates headerSize.
                        if (viewModel.imageUrl?.isNotEmpty() == true || viewModel.hasMembers) {
                            ImageHeader(
                                Modifier.onSizeChanged {
                                    // Each measured size of the header is written to
                                    // viewModel.headerSize, which ScrollOffset then reads as the
                                    // cap for the scroll offset.
                                    viewModel.headerSize = it
                                },
                                viewModel.imageUrl,
                                emptyList(),
                                gradientHeight = if (isExtended) {
                                    // The top bar height is in pixels and is converted to dp
                                    // before adding 20 dp. For example, 168 px at density 3 gives
                                    // 56 dp, so the gradient is 76 dp tall. Not extended passes
                                    // null.
                                    withDensity { viewModel.topBarSize.value.height.toDp() } + 20.dp
                                } else {
                                    null
                                }
                            ) {
                                ZMTextPageLabelsImageHeaderOverlay(
                                    Modifier.align(Alignment.BottomStart),
                                    viewModel.labels
                                )
                            }
                        }
                        // Keyed on name, so the flag is recomputed only when the name value
                        // changes.
                        val showTitle by remember(viewModel.name) {
                            mutableStateOf(viewModel.name.isNotEmpty())
                        }
                        if (showTitle) {
                            TitleRow(viewModel)
                        }
                        if (viewModel.description.isNotEmpty()) {
                            HtmlText(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = AppSpacing.horizontal)
                                    .padding(bottom = 10.dp),
                                rememberHtmlCompose(html = viewModel.description).annotatedResult
                            )
                        }
                        // Top padding is 5 dp under a title, because the title row already adds 5
                        // dp below itself. Without a title it uses the full vertical spacing.
                        if (viewModel.intro.isNotEmpty()) {
                            TextWithUrlDetection(
                                viewModel.intro,
                                Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = AppSpacing.horizontal)
                                    .padding(
                                        top = if (showTitle) 5.dp else AppSpacing.vertical,
                                        bottom = AppSpacing.vertical
                                    ),
                                AppTheme.typography.body
                            )
                        }
                        // The header also shows with zero loaded members if yearRange is set, so
                        // the filter button stays reachable after a filter returns nothing.
                        if (viewModel.pager.loadedItems().isNotEmpty() || viewModel.yearRange != null) {
                            SectionHeader(
                                title = stringResource(R.string.members),
                                trailing = if (viewModel.filtersEnabled) {
                                    { FilterButton(viewModel) }
                                } else {
                                    null
                                }
                            )
                        }
                    }
                    // Loaded members and the no-results text are exclusive. The text appears only
                    // when the list is empty and yearRange is non-null; an empty list with no
                    // yearRange shows neither.
                    if (viewModel.pager.loadedItems().isNotEmpty()) {
                        items(viewModel.pager.loadedItems().size) { index ->
                            MemberListCell(viewModel, index, viewModel.pager.loadedItems()[index])
                        }
                    } else if (viewModel.yearRange != null) {
                        item {
                            Text(
                                text = stringResource(R.string.no_results),
                                modifier = Modifier.padding(horizontal = AppSpacing.horizontal)
                            )
                        }
                    }
                    // The spinner item is always the last list item. Only its visibility animates
                    // with pager.isLoadingMore, shrinking on exit so the list does not keep an
                    // empty gap.
                    item {
                        AnimatedVisibility(
                            visible = viewModel.pager.isLoadingMore,
                            enter = fadeIn(),
                            exit = shrinkVertically() + fadeOut()
                        ) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(AppSpacing.vertical),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator()
                            }
                        }
                    }
                }
            }
        }
        // Placed after the Column inside the Box, so the sheet and the button are drawn over the
        // list.
        FilterBottomSheet(viewModel)
        AnimatedVisibility(
            visible = viewModel.canLoadMore,
            modifier = Modifier.align(Alignment.BottomEnd),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The tap calls onItemClick. The extra bottom padding of viewModel.padding.value lifts
            // it by the same amount the list content adds.
            FloatingActionButton(
                onClick = {
                    viewModel.onItemClick()
                },
                modifier = Modifier
                    .padding(horizontal = AppSpacing.horizontal, vertical = AppSpacing.vertical)
                    .padding(bottom = viewModel.padding.value)
            ) {
                Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = null
                )
            }
        }
    }
}


/**
 * Shows the filter bottom sheet for as long as viewModel.hasFilters is true. Closing it through
 * dismissal or the close icon sets the flag to false, which removes the sheet on the next
 * composition. Taps on options only change appliedRange. The Apply button hands off to
 * onFilterDismiss.
 */
@Composable
private fun FilterBottomSheet(
    viewModel: ItemViewModel
) {
    // Every change of hasFilters, opening or closing, is reported to onFilterToggle with the new
    // value.
    StateChangeEffect(viewModel.hasFilters) {
        viewModel.onFilterToggle(viewModel.hasFilters)
    }
    if (viewModel.hasFilters) {
        showBottomSheetDialog(
            {
                // Open fully expanded
                it.behavior.state = 3
                it.behavior.skipCollapsed = true
            },
            onDismissRequest = {
                viewModel.hasFilters = false
            }
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .padding(top = 20.dp)
                    .clip(AppTheme.shapes.medium)
                    .background(Color.LightGray)
            ) {
                ZMTopAppBar(
                    title = {
                        Text(
                            text = stringResource(R.string.filter)
                        )
                    },
                    actions = {
                        IconButton(
                            onClick = {
                                viewModel.hasFilters = false
                            }
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Close,
                                contentDescription = null
                            )
                        }
                    },
                    containerColor = AppTheme.colors.background,
                    contentColor = AppTheme.colors.text
                )
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    // The nested-scroll interop connection lets this Compose list share scrolling
                    // with the View-based sheet hosting it.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .nestedScroll(rememberNestedScrollInteropConnection())
                    ) {
                        // The fixed key "all" and the option ids share one key space. Every option
                        // id must be unique and must not equal "all", since LazyColumn rejects
                        // duplicate keys.
                        item(key = "all") {
                            FilterListCell(
                                viewModel,
                                stringResource(R.string.all),
                                viewModel.appliedRange == null,
                                null
                            )
                        }
                        // An option is marked selected by id equality with appliedRange. The "All"
                        // row is selected only when appliedRange is null.
                        items(viewModel.filterOptions.toList(), key = { item -> item.id }) { item ->
                            FilterListCell(
                                viewModel,
                                item.title,
                                viewModel.appliedRange?.id == item.id,
                                item
                            )
                        }
                    }
                    // Drawn after the list in the same Box, so it covers the options while
                    // filtersLoading is true.
                    if (viewModel.filtersLoading) LoaderOverlay(Color.Gray)
                }
                ZMButton(
                    onClick = {
                        viewModel.onFilterDismiss()
                    },
                    modifier = Modifier.buttonPadding()
                ) {
                    Text(
                        text = stringResource(R.string.apply)
                    )
                }
            }
        }
    }
}

@Composable
private fun FilterButton(
    viewModel: ItemViewModel
) {
    // The whole row, label and icon, is one click target that calls onFilterOpen.
    Row(
        modifier = Modifier
            .clickable {
                viewModel.onFilterOpen()
            }
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label shows the title of yearRange, falling back to the "all" string when it is
        // null. The sheet's cells read and write appliedRange instead.
        val title = viewModel.yearRange?.title
        Text(
            text = title ?: stringResource(R.string.all),
            color = AppTheme.colors.accent,
            style = AppTheme.typography.label
        )
        Image(
            painter = painterResource(R.drawable.ic_filter),
            contentDescription = null,
            colorFilter = ColorFilter.tint(AppTheme.colors.accent)
        )
    }
}

/**
 * yearRange is null only for the "All" row, which is always the first cell, so that row gets the
 * top rounded corners. The cell whose id equals the last option's id gets the bottom corners and
 * no divider. With an empty filterOptions, lastOrNull is null and matches the "All" row's null id,
 * so that single row gets both rounded ends and no divider.
 */
@Composable
private fun FilterListCell(
    viewModel: ItemViewModel,
    title: String,
    isSelected: Boolean,
    yearRange: app.range.ByteRange?,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .conditional(yearRange == null) {
                clipCorners(CornerPosition.TOP)
            }
            .conditional(yearRange?.id == viewModel.filterOptions.lastOrNull()?.id) {
                clipCorners(CornerPosition.BOTTOM)
            }
            .background(Color.LightGray)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // A tap only stages the choice in appliedRange; nothing is applied until the
                    // Apply button calls onFilterDismiss.
                    viewModel.appliedRange = yearRange
                }
                .padding(horizontal = AppSpacing.horizontal, vertical = AppSpacing.vertical),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                style = AppTheme.typography.body
            )
            // The 10 dp spacer is added only together with the check mark, so unselected titles
            // use the full width.
            if (isSelected) {
                Spacer(
                    modifier = Modifier.width(10.dp)
                )
                Image(
                    painter = painterResource(R.drawable.ic_check),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(AppTheme.colors.accent)
                )
            }
        }
        // No divider below the last filter
        if (yearRange?.id != viewModel.filterOptions.lastOrNull()?.id) {
            Divider(
                color = AppTheme.colors.divider,
                startIndent = AppSpacing.horizontal
            )
        }
    }
}

@Composable
private fun HandleAlert(
    viewModel: ItemViewModel
) {
    // The alert is composed only while refreshing is true and dialogState reports isVisible.
    // Otherwise nothing is drawn, even when a dialog state exists.
    val isRefreshing = viewModel.refreshing
    if (isRefreshing) {
        if (viewModel.dialogState?.isVisible == true) {
            viewModel.dialogState?.let {
                ZMAlertForHandler(it)
            }
        }
    }
}

/**
 * Draws one member row and reports taps to onUserSelected. First and last are found by equality
 * with the pager's first and last loaded members, and they shape the cell container's ends.
 */
@Composable
fun MemberListCell(viewModel: ItemViewModel, index: Int, user: Member) {
    // The key includes a copy of the loaded list, so the flags are recomputed when the list
    // contents change, not only when this cell's member changes. A member equal to the first or
    // last entry counts as first or last wherever it sits.
    val isFirst = remember(user, viewModel.pager.loadedItems().toList()) {
        user == viewModel.pager.loadedItems().firstOrNull()
    }
    val isLast = remember(user, viewModel.pager.loadedItems().toList()) {
        user == viewModel.pager.loadedItems().lastOrNull()
    }
    ListCellContainer(
        isLast = isLast,
        isFirst = isFirst
    ) {
        DefaultListCell(
            onClick = {
                viewModel.onUserSelected(user)
            },
            topContent = {
                DefaultListCellImage(imageUrl = user.imageUrl, circular = true)
            },
            middleContent = {
                ListCellText(Modifier.weight(1f), user.fullName, user.subtitle)
            }
        )
    }
}

/**
 * Writes a header-relative scroll distance, in pixels, to viewModel.headerScrollOffset on each
 * recomposition. It recomposes when the first visible index or offset changes.
 */
@Composable
private fun ScrollOffset(
    viewModel: ItemViewModel,
    listState: LazyListState,
    headerSize: IntSize,
) {
    // Wrapping each value in derivedStateOf means this composable reacts only when that single
    // number changes, not on every list-state update.
    val firstVisibleItemIndex by remember {
        derivedStateOf { listState.firstVisibleItemIndex }
    }
    val firstVisibleItemScrollOffset by remember {
        derivedStateOf { listState.firstVisibleItemScrollOffset }
    }
    // Once the header item has scrolled fully off, the height of headerSize is passed instead
    // of the live offset, so the value stops following the scroll. For example, with a 600 px
    // height, an offset of 120 px inside the header gives 120, and any position past the header
    // gives 600.
    viewModel.headerScrollOffset = (if (firstVisibleItemIndex > 0) headerSize.height else firstVisibleItemScrollOffset.coerceAtMost(headerSize.height)).toFloat()
}

@Composable
private fun TitleRow(
    viewModel: ItemViewModel,
) {
    // Only premium users see the info icon, and tapping it calls onOpenDetail.
    val title = viewModel.name
    val isPremiumUser = viewModel.premium
    // Page title
    ZMHouseTextPageTitleRow(
        title = title,
        selected = isPremiumUser,
        onClick = {
            viewModel.onOpenDetail()
        }
    )
}


/**
 * Lays out the title text so it takes all free width, then a fixed 4 dp gap, then, only when
 * selected is true, a 24 dp info icon with an unbounded ripple of the same radius that calls
 * onClick.
 */
@Composable
private fun ZMHouseTextPageTitleRow(
    modifier: Modifier = Modifier,
    title: String,
    selected: Boolean = false,
    onClick: () -> Unit = {}
) {
    Row(
        modifier = modifier
            .padding(horizontal = AppSpacing.horizontal)
            .padding(top = AppSpacing.vertical, bottom = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Page title
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.text,
            style = AppTheme.typography.title
        )
        // The gap is kept even without the icon, so the title always ends 4 dp short of the row
        // padding.
        Spacer(
            modifier = Modifier.width(4.dp)
        )
        if (selected) {
            val iconSize = 24.dp
            Image(
                painter = painterResource(IconIds.info),
                contentDescription = null,
                modifier = Modifier
                    .size(iconSize)
                    .clickableRipple(
                        bounded = false,
                        radius = iconSize,
                        onClick = { onClick() }
                    )
            )
        }
    }
}

/**
 * Placed at the bottom start of the image header. Empty strings are skipped, so a list of only
 * empty labels leaves just the padded, empty box.
 */
@Composable
private fun ZMTextPageLabelsImageHeaderOverlay(
    modifier: Modifier,
    labels: List<String>
) {
    Box(
        modifier = modifier
            .wrapContentSize()
            .padding(16.dp)
    ) {
        // Labels
        FlexRow(8.dp, 8.dp, Alignment.End) {
            for (label in labels) {
                if (label.isNotEmpty()) {
                    Tag(label)
                }
            }
        }
    }
}
