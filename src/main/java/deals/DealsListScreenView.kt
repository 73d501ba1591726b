/*
 * Hosts a Compose screen inside a view: a top app bar with a tab bar, above a horizontal pager
 * with one page per CategoryModel, all under pull-to-refresh. The public properties are Compose
 * state, so assigning viewModels, fetchingCategories, showBackButton or alertHandler recomposes
 * the screen. The tab bar and the pager share pagerState, which keeps the selected tab and the
 * visible page in step. A pull gesture calls onRequestDataUpdate, and the spinner shows while
 * fetchingCategories is true.
 */
package deals

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.LifecycleOwner
import app.compose.ScrollableTopTabBar
import app.compose.EmptyView
import app.compose.NavigationBackButton
import app.compose.TopAppBarNotificationsButton
import app.compose.TopTabBarItem
import app.compose.ZMAlertForHandler
import app.compose.ZMTopAppBarAndStatusBar
import app.core.AppConfig
import app.core.DialogState
import app.navigation.MainScreen
import app.theme.AppThemeForSystem
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import nl.fentevex.base.screens.base.ComposeScreenView

@OptIn(ExperimentalPagerApi::class, ExperimentalMaterialApi::class)
class DealsListScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner
) : ComposeScreenView(context, lifecycleOwner) {

    // View State
    val pagerState = PagerState()
    /**
     * Reads the shared pagerState, so it gives the page currently shown, for example 0 on the
     * first tab.
     */
    val currentPage : Int
        get() = pagerState.currentPage
    /**
     * The list is read-only, so the screen only updates when a new list is assigned.
     */
    var viewModels by mutableStateOf(listOf<CategoryModel>())
    var showBackButton by mutableStateOf(false)
    /**
     * Drives both the refresh spinner and whether the empty view may appear.
     */
    var fetchingCategories by mutableStateOf(false)

    // State for alert view
    var alertHandler by mutableStateOf<DialogState?>(null)

    // Callbacks
    var onBackButtonClicked : () -> Unit = {}
    /**
     * Passed to the pull-refresh state as its refresh action.
     */
    var onRequestDataUpdate : () -> Unit = {}
    var onNotificationsActionClicked : () -> Unit = {}

    // Compose the screen
    init {

        // Configure the host view
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setupView(composeView)

        // Create and assign the layout to the hosting view
        composeView.setContent {
            AppThemeForSystem {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        TopBar()
                        ContentView()
                    }
                }

                // Compose the alert view
                alertHandler?.let {
                    // Placed after the Box inside the theme, so the alert draws over the content,
                    // and only while its handler says it is visible.
                    if (it.isVisible) ZMAlertForHandler(it)
                }
            }
        }
    }

    // Layout the screen content (intermediate Composable)
    @Composable
    private fun ContentView() {
        // The pager count is taken from the list as it is at composition time.
        val size = viewModels.size
        val pullRefreshState = rememberPullRefreshState(
            fetchingCategories, onRequestDataUpdate
        )
        Box(
            modifier = Modifier.fillMaxSize().pullRefresh(pullRefreshState),
            contentAlignment = Alignment.Center,
        ) {
            // The pager is built only when there are models, which also keeps viewModels.last() in
            // the key lambda from running on an empty list.
            if (viewModels.isNotEmpty()) {
                // Pages are keyed by category id, or by index when the id is null. If an index
                // falls past a shrunken list, the last model's id is used instead: with 2 models
                // left, index 2 takes model 1's id.
                HorizontalPager(
                    count = size,
                    modifier = Modifier.fillMaxSize(),
                    state = pagerState,
                    key = { (viewModels.getOrNull(it) ?: viewModels.last()).category.id ?: it }
                ) { page ->
                    TabPage(page)
                }
            }

            // Pull-to-refresh indicator
            PullRefreshIndicator(fetchingCategories, pullRefreshState)

            // Show the empty data indicator if there's no data
            if (!fetchingCategories && viewModels.isEmpty()) {
                // Shown only when loading has finished with no data, so it does not flash while
                // the first fetch is in progress.
                EmptyView()
            }
        }
    }

    @Composable
    private fun TabPage(page: Int) {
        // An index past the current list renders nothing instead of throwing.
        viewModels.getOrNull(page)?.let { viewModel ->
            DealsListPage(viewModel)
        }
    }

    // Layout the top bar view (intermediate Composable)
    @Composable
    private fun TopBar() {

        // Compose the layout
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Compose the navigation bar and status bar
            val navigationIcon: (@Composable () -> Unit)? = if (showBackButton) {
                { NavigationBackButton { onBackButtonClicked() } }
            } else {
                // When the back button is hidden, the notifications button with the unread count
                // takes its place, but only if notifications are enabled. Otherwise there is no
                // navigation icon.
                if (AppConfig.partSettings.notificationsEnabled) {
                    { TopAppBarNotificationsButton(
                        MainScreen.unreadCount()
                    ) { onNotificationsActionClicked() }
                    }
                } else {
                    null
                }
            }
            ZMTopAppBarAndStatusBar(
                title = {},
                navigationIcon = navigationIcon
            )

            // Compose the tab bar
            val tabs = remember {
                // Reading the state-backed viewModels here rebuilds the tab items only when the
                // list changes.
                derivedStateOf {
                    viewModels.map { TopTabBarItem(it.category.title) }
                }
            }

            // Show the tab bar only if there's data
            if (tabs.value.isNotEmpty()) {
                // Uses the same pagerState as the pager, so tapping a tab moves the pager and
                // swiping moves the selection.
                ScrollableTopTabBar(
                    modifier = Modifier.fillMaxWidth(),
                    items = tabs.value,
                    pagerState = pagerState
                )
            }
        }
    }
}
