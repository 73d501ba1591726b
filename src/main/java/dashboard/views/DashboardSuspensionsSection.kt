/*
 * Shows the suspensions section by handing the state's items, callbacks and flags to a shared
 * small-cards section composable.
 */
package dashboard.views

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.R
import app.compose.ZMSmallCardsDashboardSection
import app.config.DashboardStructureItem

@Composable
fun DashboardSuspensionsSection(
    suspensionsSectionViewModel: ItemPickerState,
    dashboardStructureItem: DashboardStructureItem
) {
    // editMode is passed as empty and selectionMode as loading. The two selectors read each item's
    // title and subtitle, and a click forwards the item to onItemClick.
    ZMSmallCardsDashboardSection(
        items = suspensionsSectionViewModel.items,
        dashboardStructureItem = dashboardStructureItem,
        title = stringResource(R.string.dashboard_suspensions_title),
        onRefresh = suspensionsSectionViewModel.onDismiss,
        empty = suspensionsSectionViewModel.editMode,
        loading = suspensionsSectionViewModel.selectionMode,
        titleSelector = { title },
        subtitleSelector = { subtitle },
        onItemClick = { suspensionsSectionViewModel.onItemClick(it) }
    )
}
