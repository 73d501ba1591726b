/*
 * Composables that mostly forward to app.compose top-bar, alert and dashboard-section composables
 * under other names, plus a title header and an icon button. ZMTopAppBarAndStatusBar turns its
 * shadow flag into a shadow alpha of 1 or 0. ZMSmallCardsDashboardSection maps its parameters onto
 * SmallCardsDashboard's: title becomes the default title, onAction the all-button click, isVisible
 * is passed as isLoading, isExpanded as isFiltered and onCancel as the item click, and the
 * item-extension lambdas become lambdas taking the item. None of them keeps state of its own.
 */
package components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.compose.NavigationManagerButtonIfNeeded
import app.compose.NavigationSearchButton
import app.compose.ZMTopAppBarAndStatusBarWithPartShadow
import app.config.DashboardStructureItem
import app.core.AppConfig
import app.core.AppSpacing
import app.core.DialogState
import app.resources.Strings
import app.theme.AppTheme

/*
 * The top-bar and alert composables under the names the dashboard files import.
 */

/** The dashboard's title under the top bar: the configured dashboard title, else the bundled one. */
@Composable
fun DashboardHeader() {
    // Where the part settings give no dashboard title (null), the bundled dashboardTitle string is
    // shown instead.
    Text(
        text = AppConfig.partSettings.getString { dashboardTitle } ?: stringResource(Strings.dashboardTitle),
        modifier = Modifier.padding(horizontal = AppSpacing.horizontal, vertical = AppSpacing.medium),
        style = AppTheme.typography.title,
        color = AppTheme.colors.textPrimary,
    )
}

/**
 * The click handler passes through unchanged; this and the search button only give the underlying
 * buttons the names the dashboard files use.
 */
@Composable
fun ManagerActionButton(onClick: () -> Unit) = NavigationManagerButtonIfNeeded(onClick = onClick)

@Composable
fun SearchActionButton(onClick: () -> Unit) = NavigationSearchButton(onClick = onClick)

@Composable
fun TopAppBarIconButton(@DrawableRes icon: Int, onClick: () -> Unit) {
    // Whatever [icon] is drawn, the content description is always the notifications title, so
    // screen readers announce this button that way.
    IconButton(onClick = onClick) {
        Icon(
            painter = painterResource(icon),
            contentDescription = stringResource(Strings.notificationsTitle),
            tint = AppTheme.colors.icon
        )
    }
}

/**
 * The fully qualified call reaches the app.compose composable of the same name instead of this
 * function itself.
 */
@Composable
fun ZMAlertForHandler(alertHandler: DialogState) = app.compose.ZMAlertForHandler(alertHandler)

/** The top bar over the status bar; [showShadow] gives it its full shadow. */
@Composable
fun ZMTopAppBarAndStatusBar(
    modifier: Modifier,
    title: @Composable () -> Unit,
    navigationIcon: (@Composable () -> Unit)?,
    actions: @Composable RowScope.() -> Unit,
    containerColor: Color,
    darkIcons: Boolean,
    showShadow: Boolean,
) = ZMTopAppBarAndStatusBarWithPartShadow(
    modifier = modifier,
    title = title,
    navigationIcon = navigationIcon,
    actions = actions,
    containerColor = containerColor,
    darkIcons = darkIcons,
    shadowAlpha = if (showShadow) 1f else 0f,
)

/**
 * A small-cards section (careers): header, a row of cards or a loading or empty state.
 */
@Composable
fun <T> ZMSmallCardsDashboardSection(
    items: List<T>,
    dashboardStructureItem: DashboardStructureItem,
    title: String,
    onAction: () -> Unit,
    isVisible: Boolean,
    isExpanded: Boolean,
    cardTitle: T.() -> String,
    cardSubtitle: T.() -> String,
    onCancel: (T) -> Unit,
) = app.compose.SmallCardsDashboard(
    items = items,
    dashboardStructureItem = dashboardStructureItem,
    defaultTitle = title,
    onAllButtonClicked = onAction,
    isLoading = isVisible,
    isFiltered = isExpanded,
    title = { it.cardTitle() },
    subtitle = { it.cardSubtitle() },
    onItemClick = onCancel,
)
