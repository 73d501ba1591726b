/*
 * Hosts a Compose screen inside a view-based screen. It shows an item edit page and, when the app
 * config allows it, a change-requests list as a second swipeable tab. The constructor sizes the
 * compose view and sets content that uses either a tabbed column or a single box. It draws a
 * loader overlay while either model is busy and shows at most one alert. renderContent builds the
 * app bar, tab bar and pager. renderAppBar turns the edit page's scroll state into the bar's
 * background alpha and reports the bar's measured size back to the edit model. handlePageChange
 * passes the selected tab on to both models and to onPageChanged.
 */
package app.almanac

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.LifecycleOwner
import ixvario.edit.AlmanacPresenter
import ixvario.edit.IxvarioItemEditModel
import almanakedit.IxvarioItemEditPageView
import ixvario.changerequests.ListView
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import app.compose.ClearFocusIfKeyboardCloses
import app.compose.AnimatedLoaderOverlay
import app.compose.NavigationBackButton
import app.compose.OnValueChange
import app.compose.ScrollableTopTabBar
import app.compose.TopTabBarItem
import app.compose.ZMAlertForHandler
import app.compose.ZMTopAppBarAndStatusBarWithPartShadow
import app.core.AppConfig
import kotlin.math.min
import nl.fentevex.base.screens.base.ComposeScreenView
import app.R
import app.theme.AppTheme
import app.theme.AppThemeForSystem

class IxvarioItemEditScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    val editPageViewModel: AlmanacPresenter,
    val changeRequestsViewModel: IxvarioItemEditModel,
    multiTabEnabled: Boolean
) : ComposeScreenView(context, lifecycleOwner) {

    val editPageTabIndex = 0
    val changeRequestsTabIndex = 1
    var onBackButtonClicked: () -> Unit = {}
    var onPageChanged: (Int) -> Unit = {}
    /**
     * This comes from the app config, not from the multiTabEnabled constructor argument, so the
     * argument alone can never turn tabs on.
     */
    val isMultiTabEnabled: Boolean = AppConfig.partSettings.ixvarioItemConfig.ixvarioItemUserChangeRequestsEnabled
    /**
     * Starts on page 1 (the change-requests tab) only when both the argument and the config flag
     * are true, and on the edit page otherwise.
     */
    val tabPagerState = PagerState(if (multiTabEnabled && isMultiTabEnabled) 1 else editPageTabIndex)

    /**
     * Without tabs the pager is never composed, so its state is ignored and the edit page is
     * reported.
     */
    val currentPage: Int
        get() = if (isMultiTabEnabled) tabPagerState.currentPage else editPageTabIndex

    init {
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                Box(modifier = Modifier.fillMaxSize()) {
                    // Tabbed mode stacks the bar, tabs and pager vertically, while single-page
                    // mode uses a Box so the app bar overlaps the edit page.
                    if (isMultiTabEnabled) {
                        Column(modifier = Modifier.fillMaxSize()) {
                            renderContent()
                        }
                    } else {
                        Box(modifier = Modifier.fillMaxSize()) {
                            renderContent()
                        }
                    }
                    // The overlay is shown while the edit model is uploading or the
                    // change-requests model is busy.
                    AnimatedLoaderOverlay(editPageViewModel.isUploading() || changeRequestsViewModel.isBusy)
                }
                // The edit model's alert takes precedence, and the change-requests alert shows
                // only when the edit alert is absent or hidden.
                if (editPageViewModel.getAlertState()?.isVisible == true) {
                    ZMAlertForHandler(editPageViewModel.getAlertState()!!)
                } else if (changeRequestsViewModel.alert?.isVisible == true) {
                    ZMAlertForHandler(changeRequestsViewModel.alert!!)
                }
                ClearFocusIfKeyboardCloses()
            }
        }
        
    }

    //region appbar
    @Composable
    fun renderAppBar() {
        // Holds the app bar's last measured size and starts at zero until onSizeChanged first
        // fires.
        val currentScrollOffsetPx = remember { mutableStateOf(IntSize.Zero) }
        val scrollOffsetPx = remember { derivedStateOf {
            // The fade distance is the height from getLastUpdatedMillis() minus the bar's height,
            // for example 600 - 150 = 450 px.
            editPageViewModel.getLastUpdatedMillis().height - currentScrollOffsetPx.value.height }
        }
        // Despite the name, this holds the index of the first visible list item, and 0 means the
        // top item is still on screen.
        val viewportHeightPx = remember { derivedStateOf {
            editPageViewModel.getScrollState().firstVisibleItemIndex }
        }

        // Background alpha of the app bar: fades in while the first list item scrolls under it
        val scrollProgress = remember { derivedStateOf {
            if (isMultiTabEnabled) {
                1.0f
            } else if (scrollOffsetPx.value <= 0) {
                0.0f
            } else if (viewportHeightPx.value <= 0) {
                // For example, an offset of 225 px over a distance of 450 px gives alpha 0.5, and
                // the result is capped at 1.
                min(1f, editPageViewModel.getScrollState().firstVisibleItemScrollOffset.toFloat() / scrollOffsetPx.value)
            } else {
                // Once the first item has scrolled fully out of view, the bar stays opaque.
                1.0f
            }
        } }

        // The shadow appears only in single-page mode, and only once the bar is fully opaque.
        val progressBarVisible = remember { derivedStateOf { !isMultiTabEnabled && scrollProgress.value == 1f } }

        ZMTopAppBarAndStatusBarWithPartShadow(
            modifier = Modifier.fillMaxWidth().onSizeChanged {
                currentScrollOffsetPx.value = it
                // The edit model receives the bar's size so its content can be padded to sit clear
                // of the overlapping bar.
                editPageViewModel.setContentPadding(it)
            },
            navigationIcon = { NavigationBackButton(onClick = { onBackButtonClicked() }) },
            containerColor = AppTheme.colors.topBarBackground.copy(alpha = scrollProgress.value),
            shadowAlpha = if (progressBarVisible.value) 1f else 0f
        )
    }
    //endregion

    @Composable
    fun renderContent() {
        if (isMultiTabEnabled) {
            renderAppBar()
            handlePageChange()

            val tabs = listOf(
                stringResource(R.string.tab_edit),
                stringResource(R.string.tab_change_requests)
            )

            ScrollableTopTabBar(items = tabs.map { TopTabBarItem(it) }, pagerState = tabPagerState)

            HorizontalPager(
                state = tabPagerState,
                count = tabs.size,
                modifier = Modifier.fillMaxSize(),
                key = { it }) { pageIndex ->
                when (pageIndex) {
                    editPageTabIndex -> {
                        IxvarioItemEditPageView(
                            editPageViewModel
                        )
                    }
                    changeRequestsTabIndex -> {
                        ListView(
                            modifier = Modifier.fillMaxSize(),
                            viewModel = changeRequestsViewModel
                        )
                    }
                }
            }
        }  else {
            // The edit page is drawn before the app bar so that the bar is layered on top of it
            // inside the Box.
            IxvarioItemEditPageView(
                editPageViewModel
            )
            renderAppBar()
        }
    }

    // Clears focus and tells both pages which one is selected whenever the tab changes
    @Composable
    private fun handlePageChange() {
        val selectedPage = remember { derivedStateOf { tabPagerState.currentPage } }
        val focusManager = LocalFocusManager.current
        OnValueChange(selectedPage.value) {
            focusManager.clearFocus()
            // Saving is enabled only while the edit tab is selected, and tabShown is true only on
            // the change-requests tab.
            editPageViewModel.setSaving(selectedPage.value == editPageTabIndex)
            changeRequestsViewModel.tabShown = selectedPage.value == changeRequestsTabIndex
            onPageChanged(selectedPage.value)
        }
    }

}
