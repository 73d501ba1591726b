/*
 * Maps each dashboard section to its drawing code as Compose extension functions on the section's
 * state type. Most delegate to a dashboard.views composable or to SmallCardsDashboard, filling its
 * title, subtitle, loading and click slots from the state's members. The countdown keeps its own
 * timer and tick loop and reports the end through its callback.
 */
package sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.compose.SmallCardsDashboard
import app.config.DashboardStructureItem
import app.config.TimestampedSubtitle
import app.content.Member
import app.core.AppSpacing
import app.resources.Strings
import app.theme.AppTheme
import bulletin2.Bulletin
import dashboard.views.CountdownTimer
import dashboard.views.DashboardCalendarSection
import dashboard.views.DashboardCareerSection
import dashboard.views.DashboardPollSection
import dashboard.views.DashboardShopSection
import dashboard.views.DashboardSuspensionsSection
import dashboard.views.DrawerState
import dashboard.views.ItemGroupListState
import dashboard.views.ItemListState
import dashboard.views.PanelState
import dashboard.views.PickerState
import dashboard.views.SearchTreeState
import dashboard.views.SimpleItemListState
import dashboard.views.SuspensionsSectionState
import kotlinx.coroutines.delay

/*
 * The dashboard's sections under the names its view uses: each draws one section from its state.
 */

typealias NewsSectionState = ItemListState
/**
 * Aliases name the same types, so the extensions below may be declared on either name;
 * SuspensionsState is ItemPickerState, not the imported SuspensionsSectionState that dealsSection
 * uses.
 */
typealias CalendarSectionState = dashboard.views.DialogState
typealias PhotoAlbumSectionState = SimpleItemListState
typealias BirthdaysSectionState = DrawerState
typealias SuspensionsState = dashboard.views.ItemPickerState

@Composable
fun ItemListState.showDashboardNews(item: DashboardStructureItem) = dashboard.views.showDashboardNews(this, item)

@Composable
fun CalendarSectionState.renderCalendarSection(item: DashboardStructureItem) = DashboardCalendarSection(this, item)

@Composable
fun ItemGroupListState.dashboardShopSection(item: DashboardStructureItem) = DashboardShopSection(this, item)

@Composable
fun PickerState.renderCareerSection(item: DashboardStructureItem) = DashboardCareerSection(this, item)

@Composable
fun SearchTreeState.pollSection(item: DashboardStructureItem) = DashboardPollSection(this, item)

@Composable
fun SuspensionsState.suspensionsSection(item: DashboardStructureItem) = DashboardSuspensionsSection(this, item)

/**
 * The all button runs getOnDismiss() and the loading flag comes from getEditMode(); each card
 * shows the album's title and display date.
 */
@Composable
fun SimpleItemListState.renderPhotoAlbumSection(item: DashboardStructureItem) = SmallCardsDashboard(
    items = items,
    dashboardStructureItem = item,
    defaultTitle = stringResource(Strings.photoAlbumsTitle),
    onAllButtonClicked = getOnDismiss(),
    isLoading = getEditMode(),
    isFiltered = false,
    title = { it.title },
    subtitle = { it.displayDate },
    onItemClick = getOnItemClick(),
)

/**
 * Items that are not Bulletin are dropped; isVisible drives the loading flag and onAction the all
 * button.
 */
@Composable
fun PanelState.bulletinSection(item: DashboardStructureItem) = SmallCardsDashboard(
    items = items.filterIsInstance<Bulletin>(),
    dashboardStructureItem = item,
    defaultTitle = stringResource(Strings.bulletin_title),
    onAllButtonClicked = onAction,
    isLoading = isVisible,
    isFiltered = false,
    title = { it.title },
    subtitle = { it.createdAtDisplay },
    onItemClick = onItemClick,
)

/**
 * The all button is hidden and its action is empty; only Member items are shown, and a tap runs
 * onDismiss.
 */
@Composable
fun BirthdaysSectionState.birthdaysSection(item: DashboardStructureItem) = SmallCardsDashboard(
    items = items.filterIsInstance<Member>(),
    dashboardStructureItem = item,
    defaultTitle = stringResource(Strings.birthday),
    onAllButtonClicked = {},
    showAllButton = false,
    isLoading = isVisible,
    isFiltered = false,
    title = { it.fullName },
    subtitle = { it.displayBirthday },
    onItemClick = onDismiss,
)

/**
 * The state's empty flag fills isFiltered, and onRefresh is the all button's action.
 */
@Composable
fun SuspensionsSectionState.dealsSection(item: DashboardStructureItem) = SmallCardsDashboard(
    items = items,
    dashboardStructureItem = item,
    defaultTitle = stringResource(Strings.dealsTitle),
    onAllButtonClicked = onRefresh,
    isLoading = loading,
    isFiltered = empty,
    title = { it.title },
    subtitle = { it.subtitle },
    onItemClick = onItemClick,
)

/**
 * The countdown to the configured moment: its subtitle over days, hours, minutes and seconds,
 * ticking each second. When it reaches zero, [onFinished] is called once with true.
 */
@Composable
fun TimestampedSubtitle.countdownSection(onFinished: (Boolean) -> Unit) {
    // A new timestamp gives a new timer, and the effect below restarts with it, cancelling the old
    // loop.
    val timer = remember(timestamp) { CountdownTimer() }
    LaunchedEffect(timestamp) {
        // The first value is shown at once, and then the loop ticks each second until left is zero
        // or below: e.g. 2500 ms left shows 1500 after one second and 500 after two, and the loop
        // ends after three.
        var left = timer.millisUntil(timestamp)
        timer.updateCountdown(left)
        while (left > 0) {
            delay(1000)
            left = timer.millisUntil(timestamp)
            timer.updateCountdown(left)
        }
        // This is also reached at once when the moment has already passed. It runs once per effect
        // launch, so it runs again if the section re-enters composition, and never if the section
        // leaves before the end.
        onFinished(true)
    }
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = AppSpacing.horizontal, vertical = AppSpacing.vertical),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(subtitle, style = AppTheme.typography.title, color = AppTheme.colors.textPrimary)
        Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
            // Days, hours, minutes and seconds sit side by side, as the strings the timer holds.
            listOf(timer.days, timer.hours, timer.minutes, timer.seconds).forEach {
                Text(it, style = AppTheme.typography.title, color = AppTheme.colors.primary)
            }
        }
    }
}
