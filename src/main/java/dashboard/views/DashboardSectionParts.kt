/*
 * Draws the dashboard sections' shared parts (a header with an optional "All" button, a centred
 * spinner, and the calendar and like/comment cells) and adds extension members that let the
 * section views read their states, models and config under the names they use. Several header,
 * loading and empty-state composables delegate to one implementation each, so a layout change in
 * DashboardSectionHeader or DashboardSectionLoading reaches every section. The state extensions
 * only forward to getters or stored callbacks and hold no state of their own.
 */
package dashboard.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.career.CareerItem
import app.config.DashboardStructureItem
import app.content.Poll
import app.core.AppConfig
import app.core.AppSpacing
import app.core.ListenerRegistry
import app.richtext.HtmlRenderer
import app.theme.AppTheme
import calendar.CalendarItem
import news.NewsItem
import nl.fentevex.base.FentevexMainActivity

/*
 * The parts the dashboard section views share (headers, loading and empty states), and the members
 * they read from their states and models under the names they use.
 */

/**
 * A section header: the configured title of the section, else [title]/[defaultTitle], and an
 * "All" button when the section has an action.
 */
@Composable
fun DashboardSectionHeader(
    dashboardStructureItem: DashboardStructureItem,
    title: String? = null,
    defaultTitle: String = title.orEmpty(),
    titleColor: Color = Color.Unspecified,
    showAllButton: Boolean = true,
    onAllButtonClicked: (() -> Unit)? = null,
    onAction: (() -> Unit)? = null,
    onShowAll: (() -> Unit)? = null,
    onRefresh: (() -> Unit)? = null,
) {
    // The first non-null callback wins, in this order. For example, with onAllButtonClicked null
    // and both onAction and onRefresh set, onAction is used. If all four are null, no button is
    // drawn even when showAllButton is true.
    val action = onAllButtonClicked ?: onAction ?: onShowAll ?: onRefresh
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = AppSpacing.horizontal, end = AppSpacing.small),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The configured title always wins. Otherwise defaultTitle is used, which defaults to
        // title or to an empty string, so with neither set the header text is empty.
        Text(
            text = dashboardStructureItem.title ?: defaultTitle,
            modifier = Modifier.weight(1f),
            style = AppTheme.typography.title,
            color = if (titleColor == Color.Unspecified) AppTheme.colors.textPrimary else titleColor
        )
        // Both conditions must hold, so showAllButton = false hides the button even when a
        // callback is set.
        if (action != null && showAllButton) {
            TextButton(onClick = action) {
                Text(stringResource(R.string.all), color = AppTheme.colors.primary)
            }
        }
    }
}

/**
 * onClick goes in as onAction, so it becomes the button's action unless DashboardSectionHeader is
 * also given onAllButtonClicked.
 */
@Composable
fun HouseSectionHeader(
    dashboardStructureItem: DashboardStructureItem,
    title: String,
    showAction: Boolean,
    onClick: () -> Unit,
) = DashboardSectionHeader(dashboardStructureItem, title, showAllButton = showAction, onAction = onClick)

/**
 * No callback is passed, so action in DashboardSectionHeader is null and this header shows only
 * the title.
 */
@Composable
fun SectionHeader(model: DashboardStructureItem, title: String, showAction: Boolean) =
    DashboardSectionHeader(model, title, showAllButton = showAction)

@Composable
fun DashboardSectionLoading() {
    // Fills the width with 15dp padding and centres the spinner, so it takes a section's place in
    // the list while that section loads.
    Box(Modifier.fillMaxWidth().padding(15.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = AppTheme.colors.primary)
    }
}

/**
 * LoadingIndicator and NewsSectionLoading both draw the same DashboardSectionLoading.
 */
@Composable
fun LoadingIndicator() = DashboardSectionLoading()

@Composable
fun NewsSectionLoading() = DashboardSectionLoading()

/**
 * NewsSectionMessage and renderEmptyState both pass their text straight to DashboardSectionEmpty.
 */
@Composable
fun NewsSectionMessage(text: String) = DashboardSectionEmpty(text)

@Composable
fun renderEmptyState(text: String) = DashboardSectionEmpty(text)

/**
 * Maps a CalendarItem onto the plain parameters of the calendar cell: location becomes the
 * subtitle, and isEnrol is true only when the item's type is CalendarItem.Action.Enrol.
 */
@Composable
fun CalendarListItemCell(modifier: Modifier, item: CalendarItem) = calendar.CalendarListItemCell(
    modifier = modifier,
    title = item.title,
    subtitle = item.location,
    date = item.dateTime,
    isEnrol = item.type is CalendarItem.Action.Enrol,
)

/**
 * Passes every argument unchanged and in the same order to app.compose.LikeAndCommentSummary.
 */
@Composable
fun LikeAndCommentSummary(
    modifier: Modifier,
    likes: Int,
    comments: Int,
    liked: Boolean,
    onLike: (() -> Unit) -> Unit,
    onComment: () -> Unit,
    onToggle: (Boolean) -> Unit,
) = app.compose.LikeAndCommentSummary(modifier, likes, comments, liked, onLike, onComment, onToggle)

internal fun ListenerRegistry.listeners() = listeners

/**
 * Reads AppConfig.partSettings through AppConfig itself, not through the receiver, so the result
 * is the same for any receiver.
 */
internal val AppConfig.socialEnabled get() = AppConfig.partSettings.likesAndCommentsEnabled

/**
 * navController is the activity's screen stack, as getScreenStack returns it.
 */
internal val FentevexMainActivity.navController get() = getScreenStack()

internal fun HtmlRenderer.render(html: String) = parseHtml(html)

internal val NewsItem.imageUrl get() = getImageUrl()
internal val NewsItem.images get() = getImages()
/**
 * summary is the item's displayDate, and content is its text.
 */
internal val NewsItem.summary get() = displayDate
internal val NewsItem.content get() = text
/** News items carry no link of their own. */
internal val NewsItem.link: String? get() = null

internal val CareerItem.description get() = subtitle

// News section state: editMode = loading, selectionMode = loaded (an empty list is then "no news").
internal val ItemListState.editMode get() = getEditMode()
internal val ItemListState.selectionMode get() = getSelectionMode()
/**
 * Each of these names returns or calls a getter with a different name. For example,
 * onItemClick(item) invokes the function from getOnItemClick with that item, and onItemDropped
 * hands item and done to the function from getOnItemLongClick.
 */
internal val ItemListState.onShowAll get() = getOnDismiss()
internal val ItemListState.onOpenItem get() = getOnItemDragged()
internal val ItemListState.onOpenLink get() = getOnItemDropped()
internal fun ItemListState.onItemClick(item: NewsItem) = getOnItemClick()(item)
internal fun ItemListState.onItemDropped(item: NewsItem, done: () -> Unit) = getOnItemLongClick()(item, done)
internal fun ItemListState.onItemLongClick(item: NewsItem) = getOnItemSelected()(item)
internal fun ItemListState.onItemSelected(item: NewsItem, value: Boolean) = getOnSelectionChanged()(item, value)

internal val ItemGroupListState.editMode get() = getEditMode()
internal val ItemGroupListState.selectionMode get() = getSelectionMode()
internal val ItemGroupListState.onDismiss get() = getOnDismiss()
internal val ItemGroupListState.onItemClick get() = getOnItemClick()

internal val ItemPickerState.editMode get() = getEditMode()
internal val ItemPickerState.selectionMode get() = getSelectionMode()
internal val ItemPickerState.onDismiss get() = getOnDismiss()
internal fun ItemPickerState.onItemClick(item: suspensions.Suspension) = getOnItemClick()(item)

/**
 * These wrap the isVisible and isExpanded properties as functions, for callers that use call
 * syntax.
 */
internal fun DialogState.isVisible() = isVisible
internal fun DialogState.isExpanded() = isExpanded
internal fun PickerState.isVisible() = isVisible
internal fun PickerState.isExpanded() = isExpanded

internal val SearchTreeState.hasSelection get() = getHasSelection()
internal val SearchTreeState.selectedNode get() = getSelectedNode()
/**
 * handler is the state itself, so the poll view can pass the state wherever a handler is expected.
 */
internal val SearchTreeState.handler get() = this
/**
 * Calls the stored node-selected function with the poll and the chosen option.
 */
internal fun SearchTreeState.onNodeSelected(poll: Poll, option: Poll.PollOption) = getOnNodeSelected()(poll, option)
