/*
 * Shows career categories as swipeable pages under a top bar with matching tabs, plus
 * pull-to-refresh and an empty state. The host drives the screen by assigning the Compose-state
 * properties; each assignment recomposes whatever reads it. User actions go out through the
 * callback properties, which start as no-ops until the host assigns them. The tab bar and the
 * pager share one pagerState, so choosing a tab and swiping stay in step.
 */
package app.career

import android.content.Context
import android.view.ViewGroup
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
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import app.compose.EmptyView
import app.compose.NavigationBackButton
import app.compose.ScrollableTopTabBar
import app.compose.TopAppBarLogo
import app.compose.TopAppBarNotificationsButton
import app.compose.TopTabBarItem
import app.compose.ZMAlertForHandler
import app.compose.ZMTopAppBarAndStatusBar
import app.theme.AppThemeForSystem
import app.navigation.MainScreen
import app.core.AppConfig
import app.core.DialogState
import nl.fentevex.base.screens.base.ComposeScreenView

@OptIn(ExperimentalPagerApi::class)
class CareerItemsScreenView(context: Context, lifecycleOwner: LifecycleOwner) : ComposeScreenView(context, lifecycleOwner) {

    /**
     * Shared by the pager and the tab bar, and read by currentPage.
     */
    val pagerState = PagerState()
    /**
     * Each entry becomes one tab and one pager page, in list order.
     */
    var viewModels: List<CategoryViewModel> by mutableStateOf(emptyList())
    var showBackButton by mutableStateOf(false)
    var fetchingCategories by mutableStateOf(false)
    var onBackButtonClicked: () -> Unit = {}
    var onRequestDataUpdate: () -> Unit = {}
    var onNotificationsActionClicked: () -> Unit = {}

    var alertHandler: DialogState? by mutableStateOf(null)

    /**
     * Zero-based index of the page the pager currently shows.
     */
    val currentPage: Int
        get() = pagerState.currentPage

    init {
        // Fills the parent in both directions.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                Box(modifier = Modifier.fillMaxSize()) {
                    Column(modifier = Modifier.fillMaxSize()) {
                        TopBar()
                        ContentView()
                    }
                }

                // Drawn after the Box inside the theme, so the dialog sits above the bar and
                // pages. It appears only while a handler is set and reports itself visible.
                alertHandler?.takeIf { it.isVisible }?. let {
                    ZMAlertForHandler(it)
                }
            }
        }
    }

    @Composable
    @OptIn(ExperimentalMaterialApi::class)
    private fun ContentView() {
        val categories = viewModels
        val count = categories.size

        // The indicator spins while fetchingCategories is true. A pull calls onRequestDataUpdate,
        // and the spinner stays until the host sets the flag back to false.
        val pullRefreshState = rememberPullRefreshState(fetchingCategories, onRequestDataUpdate)
        Box(modifier = Modifier
            .fillMaxSize()
            .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopCenter) {

            if (categories.isNotEmpty()) {
                // Pages are keyed by category id, so a page keeps its state when the list changes
                // order.
                HorizontalPager(count = count, modifier = Modifier.fillMaxSize(), state = pagerState, key = {
                    // Falls back to the last category when the index is out of range
                    (viewModels.getOrNull(it) ?: viewModels.last()).category.id
                }) { index ->
                    TabPage(index)
                }
            }
            PullRefreshIndicator(refreshing = fetchingCategories, state = pullRefreshState)
            // Shown only after loading stops with no categories, so it never appears during a
            // fetch.
            if (!fetchingCategories && categories.isEmpty()) {
                EmptyView()
            }
        }
    }

    @Composable
    private fun TabPage(index: Int) {
        // getOrNull leaves the page blank if the list shrank before the pager caught up with the
        // new count.
        viewModels.getOrNull(index)?.let { viewModel ->
            CareerListPage(viewModel)
        }
    }

    @Composable
    private fun TopBar() {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The navigation slot holds a back button when showBackButton is set. Otherwise it
            // holds a notifications button if AppConfig enables notifications, and nothing at all
            // if not.
            ZMTopAppBarAndStatusBar(title = { TopAppBarLogo() }, navigationIcon = if (showBackButton) {
                {
                    NavigationBackButton {
                        onBackButtonClicked()
                    }
                }
            } else {
                if (AppConfig.partSettings.notificationsEnabled) {
                    {
                        TopAppBarNotificationsButton(MainScreen.unreadCount()) {
                            onNotificationsActionClicked()
                        }
                    }
                } else null
            })
            // remember keeps the derived state across recompositions. derivedStateOf rebuilds the
            // titles only when viewModels changes.
            val tabs = remember { derivedStateOf { viewModels.map { TopTabBarItem(it.category.title) } } }.value
            // With no categories, the tab bar is left out entirely.
            if (tabs.isNotEmpty()) {
                ScrollableTopTabBar(pagerState = pagerState, modifier = Modifier.fillMaxWidth(), items = tabs)
            }
        }
    }
}
