/*
 * Shows the detail screen inside a Compose view. On smaller screens it shows only the information
 * page; on wide screens it adds a tab bar and a pager for the information and bulletin pages. When
 * a header is shown, the top bar fades in as the header scrolls. Each page change calls
 * onPageChanged, clears focus and tells both view models which page is current. A set and visible
 * alertHandler draws an alert above the content.
 */
package app.ixvario.detail

import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.LifecycleOwner
import app.compose.NavigationBackButton
import app.compose.ScrollableTopTabBar
import app.compose.TopTabBarItem
import app.compose.ZMTopAppBarAndStatusBarWithPartShadow
import app.compose.ZMAlertForHandler
import app.core.DialogState
import app.resources.Strings
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import bulletin.BulletinListView
import bulletin.BulletinListViewModel
import ixvario.detail.information.IxvarioDetailScreenInformationPage
import ixvario.detail.information.ItemViewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import kotlin.math.min
import nl.fentevex.base.screens.base.ComposeScreenView

@OptIn(ExperimentalPagerApi::class)
class IxvarioDetailScreenView(
	context: Context,
	lifecycleOwner: LifecycleOwner,
	val informationPageViewModel: ItemViewModel,
	val bulletinPageViewModel: BulletinListViewModel
) : ComposeScreenView(context, lifecycleOwner) {

	/**
	 * Pager index of the information page; the bulletin page follows at 1.
	 */
	var informationTabIndex = 0
		private set
	val bulletinTabIndex = 1
	/**
	 * A smallest width of 600dp or more counts as wide, so 600 uses tabs and 599 does not.
	 */
	private val wideScreen = context.resources.configuration.smallestScreenWidthDp >= 600
	/**
	 * Without the pager, as in the compact layout, this stays at the pager's starting page.
	 */
	val currentPage: Int
		get() = tabPagerState.currentPage
	var showBackButton by mutableStateOf(true)
	/**
	 * Held in Compose state, so setting it redraws the screen and can show or hide the alert.
	 */
	var alertHandler by mutableStateOf<DialogState?>(null)
	private val compactLayout = !wideScreen
	/**
	 * No-op defaults let the screen call these before a caller assigns them.
	 */
	var onBackButtonClicked: () -> Unit = EmptyAction
	var onPageChanged: (Int) -> Unit = EmptyIntAction
	/**
	 * Shared by the tab bar and the pager, so tapping a tab and swiping stay in step.
	 */
	val tabPagerState = PagerState()

	init {
		composeView.layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, MATCH_PARENT)

		setupView(composeView)

		// Filters are on only in the compact layout.
		informationPageViewModel.filtersEnabled = compactLayout

		composeView.setContent {
			AppThemeForSystem {
				// A non-empty image URL or any members selects the overlaid header layout. For
				// example, a null URL counts as length 0, so without members the Column layout is
				// used.
				if (compactLayout && ((informationPageViewModel.imageUrl?.length
						?: 0) > 0 || informationPageViewModel.hasMembers)
				) {
					Box(modifier = Modifier.fillMaxWidth()) {
						renderContent(true)
					}
				} else {
					Column(modifier = Modifier.fillMaxWidth()) {
						renderContent(false)
					}
				}

				if (alertHandler != null) {
					val handler = alertHandler
					if (handler!!.isVisible) {
						ZMAlertForHandler(alertHandler!!)
					}
				}
			}
		}
	}

	@Composable
	private fun handlePageChange() {
		val pageIndex = remember {
			// derivedStateOf passes on only real changes of the page index.
			derivedStateOf {
				tabPagerState.currentPage
			}
		}

		val focusManager = LocalFocusManager.current
		val page = pageIndex.value
		// This runs when the page index changes, so onPageChanged fires once per new index.
		// Only the current page's model is marked refreshing or loading.
		LaunchedEffect(page) {
			onPageChanged(page)
			focusManager.clearFocus()
			// Only the current page is told it is shown. When the pager keeps its starting page 0,
			// the information model stays refreshing.
			informationPageViewModel.refreshing = page == informationTabIndex
			bulletinPageViewModel.onPageShown(page == bulletinTabIndex)
		}
	}


	@Composable
	fun renderContent(hasHeader: Boolean) {

		// Top bar opacity follows the header scroll offset relative to the header height minus the measured bar height
		val alpha = if (hasHeader) {
			// Both heights must be positive, or the bar stays fully transparent before anything is
			// measured. Example: offset 50, header 300 and bar 100 give 50 / 200 = 0.25, capped at
			// 1.
			if (informationPageViewModel.headerSize.height > 0 && informationPageViewModel.topBarSize.value.height > 0) {
				min(
					1f,
					informationPageViewModel.headerScrollOffset / (informationPageViewModel.headerSize.height
						.toFloat() - informationPageViewModel.topBarSize.value.height)
				)
			} else 0f
		} else 1f
		ZMTopAppBarAndStatusBarWithPartShadow(
			// In the header's Box the bar is drawn over the page that follows it.
			modifier = Modifier.zIndex(1f).onSizeChanged {
				informationPageViewModel.topBarSize.value = it
			},
			navigationIcon = if (showBackButton)
				{ { NavigationBackButton { onBackButtonClicked() } } }
			else null,
			containerColor = AppTheme.colors.background.copy(alpha),
			shadowAlpha = if(wideScreen)0f else alpha
		)

		handlePageChange()

		if (compactLayout) {
			IxvarioDetailScreenInformationPage(informationPageViewModel, hasHeader)
		} else {
			val tabTitles = listOf(
				stringResource(Strings.tab_information),
				stringResource(Strings.tab_bulletin)
			)
			ScrollableTopTabBar(items = tabTitles.map { TopTabBarItem(it) }, pagerState = tabPagerState)

			// One pager page per tab title, keyed by index.
			HorizontalPager(
				tabTitles.size,
				modifier = Modifier.fillMaxWidth(),
				state = tabPagerState,
				key = { it }
			) {
				// Indexes outside both tab indexes render nothing.
				if (it == informationTabIndex) {
					IxvarioDetailScreenInformationPage(informationPageViewModel, hasHeader)
				} else if (it == bulletinTabIndex) {
					BulletinListView(bulletinPageViewModel)
				}
			}
		}
	}
}
