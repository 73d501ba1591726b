/*
 * Shows bulletin categories as swipeable pages under a title bar and a scrollable tab bar, with a
 * floating create button, a first-load loader and an optional alert drawn on top. The owner fills
 * `categories` and `viewModels` in matching order: the pager takes its page count from
 * `viewModels`, but its page keys and tab titles come from `categories`. The shared `pagerState`
 * drives both the tabs and the pager, and `scrollToCategory` moves it from outside composition.
 * Page changes go out through `onPageChanged`, and each view model's `isCurrentPage` flag is
 * updated. All callbacks are no-ops until the owner replaces them.
 */
package bulletin2

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.LifecycleOwner
import app.compose.EmptyView
import app.compose.NavigationBackButton
import app.compose.ScrollableTopTabBar
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.TopTabBarItem
import app.compose.ZMAlertForHandler
import app.compose.LoaderOverlay
import app.core.AppConfig
import app.core.AppSpacing
import app.core.DialogState
import app.theme.AppThemeForSystem
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.R
import nl.fentevex.base.screens.base.ComposeScreenView

class BulletinItemScreenView(context: Context, lifecycleOwner: LifecycleOwner): ComposeScreenView(context, lifecycleOwner) {

    // Main properties
    @OptIn(ExperimentalPagerApi::class)
    val pagerState = PagerState()
    /**
     * Snapshot state list, so adding or removing categories recomposes the tab bar, the page keys
     * and the loader and empty checks.
     */
    val categories = mutableStateListOf<BulletinCategory>()
    /**
     * A plain list, not snapshot state, so changing it only shows after something else triggers
     * recomposition. Entry i must belong to `categories[i]`, because page i renders
     * `viewModels[i]` but is keyed by `categories[i].id`.
     */
    var viewModels = ArrayList<CategoryBulletinBase>()

    // State & callbacks
    var showBackButton by mutableStateOf(false)
    /**
     * Used only together with an empty `categories`: true shows the loader, false shows the empty
     * placeholder.
     */
    var fetchingCategories by mutableStateOf(false)
    var onPageChanged: (Int) -> Unit = { }
    var onCreateClicked: () -> Unit = { }
    var onBackButtonClicked: () -> Unit = { }
    /**
     * The alert is drawn only while this is non-null and its `isVisible` is true.
     */
    var alertHandler: DialogState? by mutableStateOf(null)
    /**
     * `scrollToPage` suspends, and this scope runs on the main thread, where the pager state is
     * read.
     */
    private val scrollScope = MainScope()

    init {
        // Set the layout params
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.MATCH_PARENT,
            ViewGroup.MarginLayoutParams.MATCH_PARENT
        )

        // Set up the view for rendering the content
        setupView(composeView)

        // Set the content
        composeView.setContent {
            AppThemeForSystem {
                Box(Modifier.fillMaxSize()) {
                    Column(Modifier.fillMaxSize()) {
                        topBar()
                        contentView()
                    }

                    // Show the create button on top of everything
                    FloatingActionButton(
                        onClick = { onCreateClicked() },
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(horizontal = AppSpacing.fabPaddingHorizontal, vertical = AppSpacing.fabPaddingVertical)
                    ) {
                        Icon(imageVector = Icons.Filled.Add, contentDescription = stringResource(id = R.string.add))
                    }
                }
                // The loader shows only before any category exists, so a refetch over existing
                // tabs leaves the content visible. It is drawn after the Box, so it sits above the
                // create button.
                if (fetchingCategories && categories.isEmpty()) {
                    LoaderOverlay(Color.Transparent)
                }
                alertHandler?.let { handler ->
                    if (handler.isVisible) ZMAlertForHandler(handler)
                }
            }
        }
    }

    //region Private methods

    @OptIn(ExperimentalPagerApi::class)
    @Composable
    private fun contentView() {

        val count = viewModels.size

        // React to page changes
        handlePageChange()

        // Create the content
        Box(Modifier.fillMaxSize()) {
            // Keying pages by category id keeps each page's state with its category when the list
            // is reordered.
            HorizontalPager(
                count = count,
                modifier = Modifier.fillMaxSize(),
                state = pagerState,
                key = { index -> categories[index].id }
            ) { pageIndex ->
                tabPage(pageIndex)
            }
            // Empty placeholder
            if (!fetchingCategories && categories.isEmpty()) {
                // Drawn over the pager, which has zero pages while `viewModels` is empty.
                EmptyView()
            }
        }
    }

    @OptIn(ExperimentalPagerApi::class)
    @Composable
    private fun handlePageChange() {
        // Reading `.value` during composition re-runs this function when the current page changes.
        // It also runs on any other recomposition of `contentView`, so `onPageChanged` can receive
        // the same index more than once.
        val pageIndex = remember { derivedStateOf { pagerState.currentPage } }
        onPageChanged(pageIndex.value)

        // Clear the focus whenever tab changes
        val localFocusManager = LocalFocusManager.current
        // Like the page callback, this runs on every recomposition of this function, not only when
        // the tab changes.
        localFocusManager.clearFocus()

        // Tell each view model whether its tab is the current one
        viewModels.forEachIndexed { index, viewModel ->
            viewModel.isCurrentPage = index == pageIndex.value
        }
    }

    @Composable
    private fun tabPage(page: Int) {
        BulletinItemListPage(viewModels[page])
    }

    @Composable
    private fun topBar() {
        Column(Modifier.fillMaxWidth()) {

            if (showBackButton) {
                ZMTopAppBarAndStatusBar(
                    title = { Text(text = stringResource(id = R.string.bulletin_title)) },
                    navigationIcon = { NavigationBackButton(onClick = { onBackButtonClicked() }) },
                    statusBarIconsDark = false
                )
            } else {
                ZMTopAppBarAndStatusBar(
                    title = { Text(text = stringResource(id = R.string.bulletin_title)) },
                    statusBarIconsDark = false
                )
            }

            // The derived list is rebuilt when `categories` changes. For example, a category with
            // unreadCount 3 shows 0 while notifications are disabled in the app settings.
            val items: State<List<TopTabBarItem>> = remember {
                derivedStateOf { categories.map {
                    TopTabBarItem(
                        title = it.title,
                        unreadCount = if (AppConfig.partSettings.notificationsEnabled) it.unreadCount else 0
                    )
                } }
            }
            // With no categories the tab bar is left out and only the title bar shows.
            if (items.value.isNotEmpty()) {
                ScrollableTopTabBar(Modifier.fillMaxWidth(), items.value, pagerState)
            }
        }
    }

    //endregion
    //region Public methods

    @OptIn(ExperimentalPagerApi::class)
    fun scrollToCategory(category: BulletinCategory?) {
        // A null category leaves the pager where it is.
        if (category == null) return

        // `getOrNull` yields null when `currentPage` is outside `categories`, so any non-null
        // target then scrolls. If the target is already on screen, nothing happens.
        if (category.id != categories.getOrNull(currentPage)?.id) {
            // Scroll to the category's page, or to the first page if it isn't found
            var pageIndex = categories.indexOfFirst { it.id == category.id }
            // For example, with categories [A, B, C], target C gives page 2, while an id that
            // isn't listed gives -1 and falls back to page 0.
            if (pageIndex < 0) pageIndex = 0

            // scrollToPage suspends, so the scroll is launched on the main scope.
            scrollScope.launch {
                pagerState.scrollToPage(pageIndex)
            }
        }
    }

    /**
     * Reads the pager's current page as of this call, so it can lag behind a scroll still pending
     * on `scrollScope`.
     */
    @OptIn(ExperimentalPagerApi::class)
    val currentPage: Int
        get() = pagerState.currentPage

    //endregion

}
