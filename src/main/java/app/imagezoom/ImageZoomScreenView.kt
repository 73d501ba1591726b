/*
 * Shows a full-screen, swipeable gallery of images loaded from URLs, with a top bar, optional page
 * dots, a loading overlay, a share picker sheet and an alert. The public properties are Compose
 * state, so a caller sets imageUrls, title, isLoading, alertHandler and the flags, and the content
 * recomposes on its own. User actions leave through the on...Clicked callbacks. One zoom-and-pan
 * state is shared by the pager and every page: while it is scaled above 1 the pager stops swiping,
 * and the visible page feeds it the size of its loaded image.
 */
package app.imagezoom

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.compose.ShareImagePickerBottomSheet
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.ZMAlertForHandler
import app.compose.AnimatedLoaderOverlay
import app.compose.LoaderOverlay
import app.core.DialogState
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.ZoomState
import app.util.rememberZoomAndPanState
import app.util.zoomAndPannable
import app.compose.NavigationBackButton
import androidx.compose.material.IconButton
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.PagerState
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import androidx.compose.foundation.Image
import androidx.compose.material.Text
import nl.fentevex.base.screens.base.ComposeScreenView

/**
 * The class is open so subclasses can override ImageZoomView, and page is the pager's starting
 * index.
 */
open class ImageZoomScreenView(context: Context, lifecycleOwner: LifecycleOwner, page: Int) : ComposeScreenView(context, lifecycleOwner) {

    var title: String? by mutableStateOf(null)
    /**
     * The pager's page count follows the size of this list, so an empty list shows no pages.
     */
    var imageUrls: List<String> by mutableStateOf(emptyList())
    var showPageIndicator by mutableStateOf(false)
    var showShareButton by mutableStateOf(true)

    var isLoading by mutableStateOf(false)
    var alertHandler: DialogState? by mutableStateOf(null)

    /**
     * The pager state is built once, with negative start pages clamped to 0 (for example, -3
     * becomes 0).
     */
    private val pagerState = PagerState(page.coerceAtLeast(0))

    /**
     * ImageZoomView reads this to decide which page may set the zoom state's content size.
     */
    val currentPage: Int
        get() = pagerState.currentPage

    /**
     * Setting this to true opens the share sheet, and each sheet action sets it back to false
     * before running its callback.
     */
    var showingSharePickerBottomSheet by mutableStateOf(false)

    var onBackButtonClicked: (() -> Unit) = { }
    var onShareButtonClicked: (() -> Unit) = { }

    var onSharePickerShareClicked: (() -> Unit) = { }
    var onSharePickerDownloadClicked: (() -> Unit) = { }

    init {
        // MATCH_PARENT in both directions makes the compose view fill its parent.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        setupView(composeView)

        composeView.setContent {
            AppThemeForSystem {
                Column(
                    Modifier.fillMaxSize(),
                    Arrangement.Top,
                    Alignment.Start
                ) {
                    TopBar()
                    // A single remembered state serves every page, so the scale reached on one
                    // page is still in place after paging.
                    val zoomAndPanState = rememberZoomAndPanState()
                    Box(Modifier.fillMaxSize().background(AppTheme.colors.background), Alignment.TopStart) {
                        HorizontalPager(
                            count = imageUrls.size,
                            state = pagerState,
                            modifier = Modifier.zoomAndPannable(zoomAndPanState).fillMaxSize(),
                            // Paging is only possible while the image is not zoomed in
                            userScrollEnabled = zoomAndPanState.scale <= 1f
                        ) { page ->
                            ImageZoomView(imageUrl = imageUrls[page], zoomAndPanState = zoomAndPanState)
                        }

                        // The dots appear only with at least two images and the flag set; a single
                        // image never shows them, even with showPageIndicator true.
                        if (imageUrls.size > 1 && showPageIndicator) {
                            HorizontalPagerIndicator(
                                pagerState = pagerState,
                                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 50.dp).navigationBarsPadding(),
                                activeColor = AppTheme.colors.primary,
                                inactiveColor = Color(0xFFD6D6D6),
                                indicatorWidth = 10.dp,
                                spacing = 8.dp
                            )
                        }

                        // The overlay is emitted last in the Box, so it is drawn above the pager
                        // and the dots.
                        AnimatedLoaderOverlay(isLoading)
                    }
                }

                // The sheet is placed outside the Column so it can cover the whole screen, and
                // dismissing it only hides it without calling back.
                ShareImagePickerBottomSheet(
                    Modifier,
                    showingSharePickerBottomSheet,
                    { showingSharePickerBottomSheet = false  },
                    {
                        showingSharePickerBottomSheet = false
                        onSharePickerShareClicked()
                    },
                    {
                        showingSharePickerBottomSheet = false
                        onSharePickerDownloadClicked()
                    }
                )

                // The alert is composed only when a handler is set and reports isVisible.
                alertHandler?.let {
                    if (it.isVisible) {
                        ZMAlertForHandler(it)
                    }
                }
            }
        }
    }

    /**
     * When title is null the title slot stays empty, and the share icon appears only while
     * showShareButton is true.
     */
    @Composable
    private fun TopBar() = ZMTopAppBarAndStatusBar(
        Modifier,
        {
            title?.let{
                Text(it)
            }
        },
        {
            NavigationBackButton {
                onBackButtonClicked()
            }
        },
        {
            if (showShareButton) {
                IconButton(
                    onClick = { onShareButtonClicked() }
                ) {
                    Icon(Icons.Filled.Share, contentDescription = null)
                }
            }
        }
    )

    @Composable
    protected open fun ImageZoomView(imageUrl: String, zoomAndPanState: ZoomState) {
        val imagePainter = rememberAsyncImagePainter(imageUrl)

        // Loading adds a transparent loader, while Error and any other state add nothing extra.
        when (imagePainter.state) {
            is AsyncImagePainter.State.Loading -> LoaderOverlay(Color.Transparent)
            is AsyncImagePainter.State.Error -> { }
            is AsyncImagePainter.State.Success -> {
                // The zoom state needs the size of the loaded image, of the visible page only
                if (imageUrls.getOrNull(currentPage) == imageUrl) zoomAndPanState.contentSize = imagePainter.intrinsicSize
            }
            else -> { }
        }

        // The Image is emitted in every painter state, including Error, and is padded to stay
        // clear of the navigation bar.
        Image(painter = imagePainter, null, Modifier.fillMaxSize().navigationBarsPadding())
    }
}
