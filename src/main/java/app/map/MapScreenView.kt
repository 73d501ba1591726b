/*
 * Shows a full-screen, swipeable set of map images with a tab per map, where the visible map can
 * be zoomed and panned. The host fills the public state fields, and Compose redraws the top bar,
 * tabs and pager from them. A single ZoomState is shared by every page, and the pager, tab bar and
 * page-change handler all share one pagerState. Because of this, the zoom is reset on each page
 * change, and only the visible page may set the content size.
 */
package app.map

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.LifecycleOwner
import app.compose.NavigationBackButton
import app.compose.ScrollableTopTabBar
import app.compose.StateChangeEffect
import app.compose.TopAppBarNotificationsButton
import app.compose.TopTabBarItem
import app.compose.AnimatedLoaderOverlay
import app.compose.LoaderOverlay
import app.compose.ZMAlertForHandler
import app.compose.ZMTopAppBarAndStatusBar
import app.core.AppConfig
import app.core.DialogState
import app.navigation.MainScreen
import app.resources.Strings
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.ZoomState
import app.util.rememberZoomAndPanState
import app.util.zoomAndPannable
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import nl.fentevex.base.screens.base.ComposeScreenView

// This is the fullscreen Compose view for the map.
// It shows a list of maps, swipable via pagination and tabs.
// The maps can be zoomed in and panned.
@OptIn(ExperimentalPagerApi::class)
class MapScreenView(context: Context, lifecycleOwner: LifecycleOwner) : ComposeScreenView(context, lifecycleOwner) {
    // Callbacks
    var onBackButtonClicked: () -> Unit = {}
    /**
     * Called from the notifications button, which is only shown when the back button is hidden and
     * notifications are enabled.
     */
    var onNotificationsActionClicked: () -> Unit = {}

    // View state
    val mapItems = mutableStateListOf<MapItem>()
    /**
     * Snapshot list: adding or removing items recomposes both the pager page count and the derived
     * tab list. When it is empty, the pager has zero pages and no tab bar is drawn.
     */
    var isLoading by mutableStateOf(false)
    var showBackButton by mutableStateOf(true)
    /**
     * A null handler shows nothing. A non-null handler is only rendered while its isVisible is
     * true.
     */
    var alertHandler: DialogState? by mutableStateOf(null)
    /**
     * Reads the shared pagerState, so it also reflects page changes made by tab selection.
     */
    val currentPage: Int
        get() = pagerState.currentPage

    // Private
    private val pagerState = PagerState(0)

    /**
     * Content is set once at construction. Later changes to the state fields reach the UI only
     * through recomposition.
     */
    init {
        // Set up the compose root view
        composeView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setupView(composeView)

        // Set the Compose view
        composeView.apply {
            setContent {
                AppThemeForSystem {
                    // Layout
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Header
                        TopBar()

                        // Image
                        val zoomState = rememberZoomAndPanState()

                        Box(
                            contentAlignment = Alignment.TopStart,
                            modifier = Modifier
                                .fillMaxSize()
                                .background(AppTheme.colors.background)
                        ) {
                            HandlePageChange(zoomState)

                            // One zoomState wraps the whole pager rather than each page. At scale
                            // 1.5, for example, a horizontal drag pans the image instead of
                            // changing the page, and paging resumes once the scale is back to 1 or
                            // less.
                            HorizontalPager(
                                count = mapItems.size,
                                state = pagerState,
                                userScrollEnabled = zoomState.scale <= 1f, // Only allows pagination when there's no zoom going on
                                modifier = Modifier
                                    .clip(RectangleShape)
                                    .zoomAndPannable(zoomState)
                                    .fillMaxSize()
                            ) { imagePosition ->
                                ImageZoomView(mapItems[imagePosition], zoomState)
                            }
                        }
                    }

                    // Loader and alert handler
                    AnimatedLoaderOverlay(isLoading)
                    // Emitted after the main layout, so the alert is drawn above the content
                    // whenever it is visible.
                    alertHandler?.apply { if (isVisible) ZMAlertForHandler(this) }
                }
            }
        }
    }

    // Resets the zoom and pan whenever the visible page changes
    @Composable
    private fun HandlePageChange(zoomState: ZoomState) {
        // derivedStateOf limits invalidation to changes of the page index, so mid-swipe scroll
        // offsets do not retrigger the reset.
        val pageIndexState = remember { derivedStateOf { pagerState.currentPage } }
        // Keyed on the page index, so switching from page 0 to page 1 restores scale 1 and a zero
        // offset before the new map is viewed.
        StateChangeEffect(pageIndexState.value) {
            zoomState.scale = 1f
            zoomState.offset = Offset.Zero
        }
    }

    @Composable
    private fun ImageZoomView(mapItem: MapItem, zoomState: ZoomState) {
        // Each page gets its own painter keyed by the item's imageUrl. The load state is then read
        // below to decide which side effects apply.
        val image = rememberAsyncImagePainter(mapItem.imageUrl)
        // The image's intrinsic size is known only after loading succeeds, so the content size is
        // set then, for the visible page only. While loading, an overlay covers the page, and in
        // any other state nothing is added.
        when (image.state) {
            is AsyncImagePainter.State.Success -> if (mapItems.getOrNull(pagerState.currentPage) == mapItem) zoomState.contentSize = image.intrinsicSize
            is AsyncImagePainter.State.Loading -> LoaderOverlay(Color.Transparent)
            else -> Unit
        }

        // navigationBarsPadding keeps the map clear of the system navigation bar. A null
        // description means the image is not announced by accessibility services.
        Image(
            painter = image,
            contentDescription = null,
            modifier = Modifier.fillMaxSize().navigationBarsPadding()
        )
    }

    @Composable
    private fun TopBar() {
        // Titles are mapped in list order, so tab index i always matches page index i in the
        // pager.
        val tabs by remember {
            derivedStateOf {
                mapItems.map {
                    TopTabBarItem(it.title)
                }
            }
        }

        // App bar
        val leftContent: @Composable (() -> Unit)? = when {
            // The back button takes precedence. If it is hidden and notifications are disabled,
            // the app bar gets no navigation icon.
            showBackButton -> {
                @Composable {
                    NavigationBackButton(
                        onClick = { // Navigation back button
                            onBackButtonClicked()
                        }
                    )
                }
            }
            AppConfig.partSettings.notificationsEnabled -> {
                {
                    TopAppBarNotificationsButton(
                        count = MainScreen.unreadCount(),
                        onClick = { // Notifications button
                            onNotificationsActionClicked()
                        }
                    )
                }
            }
            else -> null
        }

        ZMTopAppBarAndStatusBar(
            navigationIcon = leftContent,
            title = { Text(AppConfig.partSettings.getString { mapPageTitle } ?: stringResource(Strings.mapTitle)) }
        )

        // Check if the tab bar needs to be displayed
        if (tabs.isNotEmpty()) {
            // The tab bar receives the same pagerState as the pager, which keeps the selected tab
            // tied to the visible page.
            ScrollableTopTabBar(
                modifier = Modifier.fillMaxWidth(),
                tabBarItems = tabs,
                pagerState = pagerState
            )
        }
    }
}
