/*
 * Renders a pull-to-refresh list of change requests from an IxvarioListPresenter, split into an
 * open section and a handled section. ListView reads the presenter's openItems, closedItems,
 * isReloading, isLoadingMore, alert and events, and places one ListCell per request in a
 * LazyColumn between keyed header, placeholder and load-more rows. Each ListCell shows the change
 * type, its date, the user and item cells and a row of ListCellButtons chosen by status. The
 * Approve and Reject buttons call confirmDelete with true or false, and the user and item cells
 * pass their object to the presenter's handlers.
 */
package ixvario.changerequests

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.add
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.compose.ImageTextSubtitleCell
import app.compose.ShouldLoadMore
import app.compose.ScrollToTopOnItemsChange
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.content.IxvarioItemUserChangeRequest
import app.core.AppSpacing
import app.resources.Strings
import app.theme.AppTheme
import app.util.coloredShadow
import app.util.formatLocalizedDate
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import java.time.format.FormatStyle

/**
 * Draws one request as a card. hasTopPadding adds a vertical gap above every card except the first
 * of its section, so a section's first card sits directly under its header.
 */
@Composable
fun ListCell(
    modifier: Modifier = Modifier,
    item: IxvarioItemUserChangeRequest,
    hasTopPadding: Boolean,
    viewModel: IxvarioListPresenter,
) {
    // Modifiers apply outside-in. The top and horizontal padding form a margin outside the shadow
    // and background, and the last vertical padding sits inside the card. If background were moved
    // before the padding, the margin would be painted too.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = if (hasTopPadding) AppSpacing.vertical else 0.dp)
            .padding(horizontal = AppSpacing.horizontal)
            .coloredShadow(
                alpha = 0.07f,
                cornerRadius = AppTheme.shapes.cardCornerRadius,
                offsetY = 4.dp,
                blurRadius = 10.dp,
            )
            .background(AppTheme.colors.cellBackground, AppTheme.shapes.card)
            .padding(vertical = AppSpacing.vertical),
    ) {
        // Text that sets no colour of its own, such as the labels and date below, picks up
        // cellContent from this provider.
        CompositionLocalProvider(LocalContentColor provides AppTheme.colors.cellContent) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppSpacing.horizontal),
            ) {
                // weight(1f) gives the label all width the date does not need, so a long label
                // ellipsizes on one line instead of pushing the date out. A type other than Add or
                // Remove yields an empty label.
                Text(
                    text = buildAnnotatedString {
                        // Coloured "+ " / "- " prefix followed by the label of the change
                        when (item.type) {
                            // The style is pushed only around the sign. For Add, "+ " is drawn in
                            // the positive colour and pop() restores the default, so the following
                            // label keeps the inherited content colour.
                            IxvarioItemUserChangeRequest.Type.Add -> {
                                pushStyle(SpanStyle(color = AppTheme.colors.positive))
                                append("+ ")
                                pop()
                                append(stringResource(Strings.changeTypeAdd))
                            }
                            IxvarioItemUserChangeRequest.Type.Remove -> {
                                pushStyle(SpanStyle(color = AppTheme.colors.negative))
                                append("- ")
                                pop()
                                append(stringResource(Strings.changeTypeRemove))
                            }
                            else -> {}
                        }
                    },
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.typography.body,
                )
                // The date is formatted once when the cell enters composition, not on every
                // recomposition. Rows are keyed by request id, so the cached text stays with its
                // request while the list scrolls.
                val date = remember { item.date.formatLocalizedDate(FormatStyle.MEDIUM) }
                Text(
                    text = date,
                    textAlign = TextAlign.End,
                    maxLines = 1,
                    style = AppTheme.typography.caption,
                )
            }
            Spacer(modifier = Modifier.height(7.dp))
            // While the presenter reports isDirty, the user cell and its divider are left out, and
            // only the item cell below remains.
            if (!viewModel.isDirty) {
                ImageTextSubtitleCell(
                    modifier = Modifier.fillMaxWidth(),
                    image = item.user.imageUrl,
                    title = item.user.fullName,
                    subtitle = item.user.subtitle,
                    onClick = { viewModel.userSummaryHandler(item.user) },
                )
                Divider(
                    modifier = Modifier.padding(horizontal = AppSpacing.horizontal),
                    color = AppTheme.colors.divider,
                )
            }
            // Tapping hands this request's ixvarioItem to the presenter's ixvarioItemHandler, just
            // as the user cell hands over item.user.
            ImageTextSubtitleCell(
                modifier = Modifier.fillMaxWidth(),
                image = item.ixvarioItem.imageUrl,
                title = item.ixvarioItem.title,
                subtitle = item.ixvarioItem.subtitle,
                onClick = { viewModel.ixvarioItemHandler(item.ixvarioItem) },
            )
            Spacer(modifier = Modifier.height(7.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppSpacing.horizontal),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The status picks the buttons in the row. Any status other than Open, Rejected or
                // Approved leaves the row empty.
                when (item.status) {
                    IxvarioItemUserChangeRequest.Status.Open -> {
                        // With no onClick, ListCellButton disables its button, so only the
                        // disabled colours set here take effect: white text on orange.
                        if (viewModel.isDirty) {
                            // Without an action the button stays disabled and shows the pending state
                            ListCellButton(
                                text = stringResource(Strings.statusPending),
                                colors = ButtonDefaults.buttonColors(
                                    disabledBackgroundColor = Color(0xFFE6973A),
                                    disabledContentColor = Color.White,
                                ),
                            )
                        } else {
                            // Reject and Approve share one confirmDelete call and differ only in
                            // its boolean, false and true. Each takes weight 1, so they split the
                            // row evenly around the 10 dp gap.
                            ListCellButton(
                                text = stringResource(Strings.actionReject),
                                colors = ButtonDefaults.buttonColors(
                                    backgroundColor = AppTheme.colors.negative,
                                    contentColor = AppTheme.colors.onNegative,
                                ),
                                onClick = { viewModel.confirmDelete(item, false) },
                            )
                            ListCellButton(
                                text = stringResource(Strings.actionApprove),
                                colors = ButtonDefaults.buttonColors(
                                    backgroundColor = AppTheme.colors.positive,
                                    contentColor = AppTheme.colors.onPositive,
                                ),
                                onClick = { viewModel.confirmDelete(item, true) },
                            )
                        }
                    }
                    // A closed request gets one button with no onClick. It is disabled and acts as
                    // a status label drawn in the default disabled colours.
                    IxvarioItemUserChangeRequest.Status.Rejected -> {
                        ListCellButton(text = stringResource(Strings.statusRejected))
                    }
                    IxvarioItemUserChangeRequest.Status.Approved -> {
                        ListCellButton(text = stringResource(Strings.statusApproved))
                    }
                    else -> {}
                }
            }
        }
    }
}

/**
 * The RowScope receiver is what makes the default Modifier.weight(1f) possible. Every button left
 * on the default shares its row equally, so one button fills the row and two each take half of the
 * width left after spacing.
 */
@Composable
private fun RowScope.ListCellButton(
    modifier: Modifier = Modifier.weight(1f),
    text: String,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    onClick: (() -> Unit)? = null,
) {
    // ZMButton always receives a non-null lambda. When onClick is null, enabled is false and the
    // lambda does nothing.
    ZMButton(
        onClick = { onClick?.invoke() },
        modifier = modifier,
        enabled = onClick != null,
        colors = colors,
        contentPadding = PaddingValues(8.dp),
    ) {
        Text(
            text = text,
            style = AppTheme.typography.body,
        )
    }
}

/**
 * Binds the presenter's state to a swipe-refreshable LazyColumn and shows the presenter's alert
 * above it when that alert is visible.
 */
@Composable
fun ListView(
    modifier: Modifier = Modifier,
    viewModel: IxvarioListPresenter,
) {
    // The navigation bar insets plus AppSpacing.vertical at top and bottom become the list's
    // content padding, so the last row can scroll clear of the navigation bar.
    val contentPadding = WindowInsets.navigationBars
        .add(WindowInsets(top = AppSpacing.vertical, bottom = AppSpacing.vertical))
        .asPaddingValues()
    val listState = rememberLazyListState()
    // lastIndex counts every row, headers and load_more included. For example, a header, 3 open
    // cells, a header, 2 handled cells and load_more make 8 rows, so lastIndex is 7.
    // derivedStateOf makes readers update only when the count changes.
    val layoutInfo by remember { derivedStateOf { listState.layoutInfo } }
    val lastIndex by remember { derivedStateOf { layoutInfo.totalItemsCount - 1 } }

    // The null check and the isVisible check come before the forced unwrap on the next line.
    if (viewModel.alert?.isVisible == true) {
        ZMAlertForHandler(viewModel.alert!!)
    }
    Box(modifier = modifier) {
        // The refresh indicator follows isReloading, and a pull gesture calls reload() on the
        // presenter.
        SwipeRefresh(
            state = rememberSwipeRefreshState(viewModel.isReloading),
            onRefresh = { viewModel.reload() },
        ) {
            // Both helpers get the same listState. ShouldLoadMore also gets lastIndex and a lambda
            // that calls loadMore().
            ScrollToTopOnItemsChange(listState, viewModel.events.scrollToTop)
            ShouldLoadMore(listState, lastIndex, { viewModel.loadMore() })
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = contentPadding,
            ) {
                // LazyColumn keys must be unique. The open_ and handled_ prefixes keep keys apart
                // when the two lists share an id, so id 5 becomes open_list_item_5 and
                // handled_list_item_5.
                item(key = "open_header", content = ListComposableSingletons.lambda1)
                // The empty placeholder is skipped during a reload, so it does not flash while the
                // list refetches.
                if (!viewModel.isReloading && viewModel.openItems.isEmpty()) {
                    item(key = "open_list_item_empty", content = ListComposableSingletons.lambda2)
                }
                // Cards are compared to the section's first element by equality. Only that first
                // card, or an item equal to it, is drawn without the top gap.
                items(viewModel.openItems, key = { "open_list_item_" + it.id }) { request ->
                    ListCell(
                        item = request,
                        hasTopPadding = request != viewModel.openItems.firstOrNull(),
                        viewModel = viewModel,
                    )
                }
                // The handled header and its cells appear only when there is at least one closed
                // request.
                if (viewModel.closedItems.isNotEmpty()) {
                    item(key = "handled_header", content = ListComposableSingletons.lambda3)
                    items(viewModel.closedItems, key = { "handled_list_item_" + it.id }) { request ->
                        ListCell(
                            item = request,
                            hasTopPadding = request != viewModel.closedItems.firstOrNull(),
                            viewModel = viewModel,
                        )
                    }
                }
                // The load_more row is always present, and its content fades in while
                // isLoadingMore is true. When loading ends, the content shrinks and fades out
                // instead of disappearing at once.
                item(key = "load_more") {
                    AnimatedVisibility(
                        visible = viewModel.isLoadingMore,
                        enter = fadeIn(),
                        exit = shrinkVertically() + fadeOut(),
                        content = ListComposableSingletons.lambda4,
                    )
                }
            }
        }
    }
}
