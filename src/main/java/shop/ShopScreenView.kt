/*
 * Shows a shop as a horizontal pager of category pages under a tab bar. Each page is a
 * pull-to-refresh list of group headings and product cells with quantity steppers. The owner fills
 * it by replacing categories and viewModels, which must stay index-aligned, because the pager
 * counts its pages from viewModels and keys them from categories. Quantities are read from and
 * written to the tracker, which also decides whether the order button shows. Page changes go out
 * through onPageChanged, and scrollToCategory restores the visible page after the lists are
 * replaced.
 */
package shop

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.catalog.Category
import app.compose.EmptyView
import app.compose.LoaderOverlay
import app.compose.NavigationBackButton
import app.compose.ScrollableTopTabBar
import app.compose.TopTabBarItem
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.compose.ZMTopAppBarAndStatusBar
import app.core.AppConfig
import app.core.DialogState
import app.resources.Strings
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import nl.fentevex.base.screens.base.ComposeScreenView

/**
 * The shop: one tab per category, each page listing its product groups with a quantity stepper per
 * product. The chosen quantities live in [tracker]; once something is chosen a button leads to the
 * order summary.
 */
class ShopScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    private val shopType: ShopVariant,
    private val tracker: ShopItemTracker,
) : ComposeScreenView(context, lifecycleOwner) {

    /**
     * Shared by the pager, the tab bar and currentPage; it is created once with the view, so the
     * page survives recomposition.
     */
    @OptIn(ExperimentalPagerApi::class)
    val pagerState = PagerState()

    /**
     * Changes to categories trigger recomposition; update viewModels together with it.
     */
    val categories = mutableStateListOf<Category>()
    /**
     * A plain property, not snapshot state, so assigning it alone does not recompose. Page i
     * renders viewModels[i]; if this list is longer than categories, the extra pages are keyed by
     * their index.
     */
    var viewModels: List<ShopCategoryViewModel> = emptyList()

    /**
     * These three are snapshot state, so setting them from outside the composition redraws the
     * screen.
     */
    var showBackButton by mutableStateOf(false)
    var loading by mutableStateOf(false)
    /**
     * Null shows no alert; a handler is drawn only while its isVisible is true.
     */
    var alertHandler: DialogState? by mutableStateOf(null)
    private val scrollScope = MainScope()

    var onBackButtonClicked: () -> Unit = {}
    var onGoToOrderSummaryButtonClicked: () -> Unit = {}
    /**
     * Called from the body of contentView, so it runs on every recomposition of it and can receive
     * the same index more than once.
     */
    var onPageChanged: (Int) -> Unit = {}

    init {
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.MATCH_PARENT,
            ViewGroup.MarginLayoutParams.MATCH_PARENT
        )
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                Column(Modifier.fillMaxSize()) {
                    topBar()
                    // weight(1f) gives the pager the height left between the top bar and the
                    // optional button, which keeps the button at the bottom.
                    Box(Modifier.fillMaxWidth().weight(1f)) {
                        contentView()
                    }
                    if (tracker.entries.isNotEmpty()) {
                        ZMButton(
                            onClick = { onGoToOrderSummaryButtonClicked() },
                            modifier = Modifier
                                .fillMaxWidth()
                                .navigationBarsPadding()
                                .padding(16.dp),
                            content = ShopComposables.composable
                        )
                    }
                }
                // The loader covers the screen only while nothing has been loaded yet.
                if (loading && categories.isEmpty()) {
                    LoaderOverlay(Color.Transparent)
                }
                alertHandler?.let { handler ->
                    if (handler.isVisible) ZMAlertForHandler(handler)
                }
            }
        }
    }

    @OptIn(ExperimentalPagerApi::class)
    @Composable
    private fun contentView() {
        // Remembered so every recomposition reads the same derived state; its value is the pager's
        // current page.
        val pageIndex = remember { derivedStateOf { pagerState.currentPage } }
        onPageChanged(pageIndex.value)
        // Only the model at the current page is selected: with three models on page 1, the flags
        // become false, true, false.
        viewModels.forEachIndexed { index, viewModel ->
            viewModel.isSelected = index == pageIndex.value
        }

        Box(Modifier.fillMaxSize().background(AppTheme.colors.background)) {
            // Keys pages by category id, so a page keeps its state when categories are reordered;
            // an index past the end of categories is used as its own key.
            HorizontalPager(
                count = viewModels.size,
                modifier = Modifier.fillMaxSize(),
                state = pagerState,
                key = { index -> categories.getOrNull(index)?.id ?: index }
            ) { page ->
                categoryPage(viewModels[page])
            }
            // Works together with the loader condition in init: loading with no categories shows
            // the overlay, and finishing with none shows EmptyView.
            if (!loading && categories.isEmpty()) {
                EmptyView()
            }
        }
    }

    @Composable
    private fun categoryPage(viewModel: ShopCategoryViewModel) {
        // The refresh indicator follows viewModel.isRefreshing; a pull calls reload on that page's
        // model only.
        SwipeRefresh(
            state = rememberSwipeRefreshState(viewModel.isRefreshing),
            onRefresh = { viewModel.reload() },
        ) {
            LazyColumn(Modifier.fillMaxSize()) {
                items(viewModel.itemRows) { row ->
                    val group = row.group
                    // A row with a group is a heading; otherwise it is a product row, and its
                    // shopItem is used.
                    if (group != null) {
                        Text(
                            text = group.title,
                            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 20.dp, bottom = 8.dp),
                            color = AppTheme.colors.subtitle,
                            style = AppTheme.typography.caption,
                        )
                    } else {
                        // A product without a tracker entry shows quantity 0. onChange writes to
                        // the shared tracker, so the count is the same on every page and can make
                        // the order button appear.
                        ShopListItemCell(
                            shopItem = row.shopItem,
                            quantity = tracker.findEntry(row.shopItem)?.quantity2 ?: 0,
                            isFirst = row.isFirst,
                            isLast = row.isLast,
                            onChange = { tracker.update(row.shopItem, it) },
                            onClick = { viewModel.onItemClick(row.shopItem) },
                        )
                    }
                }
            }
        }
    }

    @Composable
    private fun topBar() {
        Column(Modifier.fillMaxWidth()) {
            // The title is the string shopType selects from the strings config, or
            // Strings.shopTitle when that gives null; the back icon is present only while
            // showBackButton is true.
            ZMTopAppBarAndStatusBar(
                title = {
                    Text(shopType.dataSelector(AppConfig.partSettings.stringsConfig) ?: stringResource(Strings.shopTitle))
                },
                navigationIcon = if (showBackButton) {
                    { NavigationBackButton(onClick = { onBackButtonClicked() }) }
                } else null,
                statusBarIconsDark = false
            )
            // Derived from the categories snapshot list, so the tab titles are rebuilt when
            // categories change.
            val items: State<List<TopTabBarItem>> = remember {
                derivedStateOf { categories.map { TopTabBarItem(title = it.title) } }
            }
            // The tab bar is omitted while there are no categories.
            if (items.value.isNotEmpty()) {
                ScrollableTopTabBar(Modifier.fillMaxWidth(), items.value, pagerState)
            }
        }
    }

    @OptIn(ExperimentalPagerApi::class)
    val currentPage: Int
        get() = pagerState.currentPage

    /**
     * Shows the page of [category] again after the categories were replaced; an unknown category
     * falls back to the first page.
     */
    @OptIn(ExperimentalPagerApi::class)
    fun scrollToCategory(category: Category?) {
        if (category == null) return
        // Example with categories A, B, C while on page 1: B does nothing, C scrolls to page 2,
        // and an id not in the list scrolls to page 0.
        if (category.id != categories.getOrNull(currentPage)?.id) {
            var pageIndex = categories.indexOfFirst { it.id == category.id }
            if (pageIndex < 0) pageIndex = 0
            // scrollToPage suspends, so the scroll is launched on the main scope.
            scrollScope.launch {
                pagerState.scrollToPage(pageIndex)
            }
        }
    }
}
