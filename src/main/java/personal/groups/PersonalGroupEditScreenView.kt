/*
 * Draws the personal groups editor in Compose, taking the edit page's state from a GroupsPresenter
 * and the change-requests page's state from an IxvarioChangesScreen. The tab bar and the pager
 * share tabPagerState, and each page change goes to both the change-requests model and
 * onPageChanged. The two models also share the screen chrome: either one being busy shows the
 * loader overlay, and their alerts are shown one at a time. The owning screen sets
 * onBackButtonClicked and onPageChanged, and the view only calls them.
 */
package personal.groups

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.LifecycleOwner
import app.R
import app.almanac.select.GroupsPresenter
import app.compose.AnimatedLoaderOverlay
import app.compose.DefaultListCell
import app.compose.DefaultListCellImage
import app.compose.ListCellText
import app.compose.NavigationBackButton
import app.compose.OnValueChange
import app.compose.ScrollableTopTabBar
import app.compose.SectionHeader
import app.compose.TopTabBarItem
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.compose.ZMTopAppBarAndStatusBar
import app.core.AppConfig
import app.core.AppSpacing
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.bottomButtonPadding
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import ixvario.changerequests.ListView
import nl.fentevex.base.screens.base.ComposeScreenView
import nl.fentevex.ixvario.IxvarioChangesScreen

/**
 * The own groups of the user, by group type: tapping a type opens the picker for that type, the
 * save button sends the groups. With change requests enabled a second tab lists the user's own
 * change requests.
 */
@OptIn(ExperimentalPagerApi::class)
class PersonalGroupEditScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    val editPageViewModel: GroupsPresenter,
    val changeRequestsViewModel: IxvarioChangesScreen,
) : ComposeScreenView(context, lifecycleOwner) {

    /**
     * These page indices must match the order of the tabs list and the branches of the pager's
     * when.
     */
    val editPageTabIndex = 0
    val changeRequestsTabIndex = 1
    var onBackButtonClicked: () -> Unit = {}
    var onPageChanged: (Int) -> Unit = {}
    /**
     * This is read once at construction, so a later config change does not add or remove the
     * second tab.
     */
    val isMultiTabEnabled: Boolean = AppConfig.partSettings.ixvarioItemConfig.ixvarioItemUserChangeRequestsEnabled
    /**
     * The pager starts on the edit page, and the tab bar and the pager both read and move this
     * state.
     */
    val tabPagerState = PagerState(editPageTabIndex)

    init {
        // The view fills its parent in both directions, and the pager and the overlay use
        // fillMaxSize inside it.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                Box(modifier = Modifier.fillMaxSize()) {
                    Column(modifier = Modifier.fillMaxSize()) {
                        ZMTopAppBarAndStatusBar(
                            title = PersonalGroupEditSingletons.labelLambda,
                            navigationIcon = { NavigationBackButton { onBackButtonClicked() } },
                        )
                        if (isMultiTabEnabled) {
                            val tabs = listOf(
                                stringResource(R.string.tab_edit),
                                stringResource(R.string.tab_change_requests)
                            )
                            // This only runs in the tabbed layout, so with one tab setTabShown and
                            // onPageChanged are never called.
                            handlePageChange()
                            ScrollableTopTabBar(items = tabs.map { TopTabBarItem(it) }, pagerState = tabPagerState)
                            // Pages are keyed by index, so each page keeps its own state as the
                            // pager moves; page 0 is the editor and page 1 the change requests.
                            HorizontalPager(
                                count = tabs.size,
                                state = tabPagerState,
                                modifier = Modifier.fillMaxSize(),
                                key = { it }
                            ) { pageIndex ->
                                when (pageIndex) {
                                    editPageTabIndex -> EditPage()
                                    changeRequestsTabIndex -> ListView(
                                        modifier = Modifier.fillMaxSize(),
                                        viewModel = changeRequestsViewModel
                                    )
                                }
                            }
                        } else {
                            EditPage()
                        }
                    }
                    // The overlay covers both pages while the presenter is blocked or the
                    // change-requests model is busy.
                    AnimatedLoaderOverlay(editPageViewModel.blocked || changeRequestsViewModel.isBusy)
                }
                // Only one alert shows at a time: the presenter's takes precedence, and the
                // change-requests alert shows only while the presenter's is not visible.
                if (editPageViewModel.alert?.isVisible == true) {
                    ZMAlertForHandler(editPageViewModel.alert!!)
                } else if (changeRequestsViewModel.alert?.isVisible == true) {
                    ZMAlertForHandler(changeRequestsViewModel.alert!!)
                }
            }
        }
    }

    // Tells the change-requests list whether it is shown, then the screen which tab is selected
    @Composable
    private fun handlePageChange() {
        // Wrapping the current page in derivedStateOf means readers recompose only when the page
        // index changes, not on every scroll offset.
        val selectedPage = remember { derivedStateOf { tabPagerState.currentPage } }
        OnValueChange(selectedPage.value) {
            // This is true only while page 1 (the change requests) is current; on page 0 the list
            // is told it is hidden.
            changeRequestsViewModel.setTabShown(selectedPage.value == changeRequestsTabIndex)
            onPageChanged(selectedPage.value)
        }
    }

    @Composable
    private fun EditPage() {
        Column(modifier = Modifier.fillMaxSize().background(AppTheme.colors.background)) {
            // weight(1f) lets the list take the height that is left over, which keeps the save
            // button pinned below it.
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                // Each selectable type gives a header, the user's groups of that type (matched by
                // type.key) and an edit row; a type with no groups shows just the header and the
                // edit row.
                editPageViewModel.selectableGroups.forEach { type ->
                    val groupsOfType = editPageViewModel.groups.filter { it.type.key == type.key }
                    item(key = "type_" + type.key) {
                        SectionHeader(text = type.title)
                    }
                    // Keys are type.key plus the group id, e.g. "club_7", so they differ from the
                    // "type_" and "edit_" keys and across types; a group id repeated within one
                    // type would give a duplicate key, which LazyColumn does not accept.
                    items(groupsOfType, key = { type.key + "_" + it.id }) { group ->
                        DefaultListCell(
                            onClick = { editPageViewModel.submitSelection(type, groupsOfType) },
                            topContent = { DefaultListCellImage(imageUrl = group.imageUrl) },
                            middleContent = { ListCellText(Modifier.weight(1f), group.title, group.yearRange) },
                        )
                    }
                    // Tapping a group or this row does the same thing: submitSelection gets the
                    // type and its current groups.
                    item(key = "edit_" + type.key) {
                        DefaultListCell(
                            onClick = { editPageViewModel.submitSelection(type, groupsOfType) },
                            topContent = null,
                            middleContent = {
                                Text(
                                    text = stringResource(R.string.tab_edit),
                                    modifier = Modifier.weight(1f).padding(vertical = AppSpacing.small),
                                    color = AppTheme.colors.accent,
                                )
                            },
                        )
                    }
                }
            }
            // The save button goes through submitIfChanged and is disabled while the presenter is
            // blocked.
            ZMButton(
                onClick = { editPageViewModel.submitIfChanged() },
                modifier = Modifier.bottomButtonPadding(),
                enabled = !editPageViewModel.blocked,
            ) {
                Text(stringResource(R.string.save))
            }
        }
    }
}
