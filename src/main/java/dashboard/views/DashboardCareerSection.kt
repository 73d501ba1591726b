/*
 * Renders the career section by passing PickerState's items, flags and onAction to the shared
 * small-cards dashboard section. Card titles and subtitles come from lambdas that read title and
 * description on their receiver, and a card's cancel is routed to onDismiss.
 */
package dashboard.views

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import components.ZMSmallCardsDashboardSection
import app.config.DashboardStructureItem
import app.resources.Strings

@Composable
fun DashboardCareerSection(careerSectionViewModel: PickerState, dashboardStructureItem: DashboardStructureItem) {
    ZMSmallCardsDashboardSection(
        items = careerSectionViewModel.items,
        dashboardStructureItem = dashboardStructureItem,
        title = stringResource(Strings.dashboardCareerTitle),
        onAction = careerSectionViewModel.onAction,
        isVisible = careerSectionViewModel.isVisible(),
        isExpanded = careerSectionViewModel.isExpanded(),
        cardTitle = { title },
        cardSubtitle = { description },
        onCancel = { careerSectionViewModel.onDismiss(it) }
    )
}
