/*
 * Renders a scrollable text page as a Compose view: an optional image or video header, a title
 * block, an HTML or plain-text body, an optional like and comment summary, pull-to-refresh, a
 * loader overlay and an alert. Callers set the observable properties and callbacks, and `init`
 * installs the content once, so later changes only trigger recomposition. The `renderContent`
 * method picks one of two layouts: without a header image the top bar sits above the content, and
 * with one the bar is drawn over the content and fades in with scroll. The bar, the header and the
 * scroll container share the scroll state and the measured sizes that drive that fade. Subclasses
 * customise the page through the protected open render hooks.
 */
package nl.fentevex.textpage

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlin.math.min
import app.compose.LikeAndCommentSummary
import app.compose.AnimatedLoaderOverlay
import app.compose.NavigationBackButton
import app.compose.TextWithUrlDetection
import app.compose.ZMAlertForHandler
import app.compose.ZMTopAppBarAndStatusBarWithPartShadow
import app.compose.scrollbar
import app.util.withDensity
import nl.fentevex.base.screens.base.ComposeScreenView
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.core.DialogState
import app.core.AppSpacing
import app.richtext.HtmlText
import app.richtext.rememberHtmlCompose

/**
 * Base screen view for displaying text-based content with optional image/video header.
 * Supports pull-to-refresh, like/comment actions, HTML rendering, and scroll-aware top bar.
 * @param context The Android context
 * @param lifecycleOwner Lifecycle owner for the Compose View
 * @param enableLikesAndComments Whether to show the like and comment summary
 */
open class TextPageScreenView(context: Context, lifecycleOwner: LifecycleOwner, val enableLikesAndComments: Boolean = false) : ComposeScreenView(context, lifecycleOwner) {
    /**
     * When false, `navigationIcon` is passed as null, so the bar shows no back button at all.
     */
    var showBackButton by mutableStateOf(true)

    /** Whether to show the placeholder image when no image URL is provided. */
    var useImagePlaceHolder by mutableStateOf(false)

    /**
     * A non-empty value here, a non-empty `imageUrls` or `useImagePlaceHolder` each switch `init`
     * to the layout where the top bar overlays the content and fades.
     */
    var imageUrl by mutableStateOf<String?>(null)

    /** List of image URLs to display in the header. */
    var imageUrls by mutableStateOf<List<String>>(emptyList())

    /** YouTube video URL displayed in the header. */
    var youtubeUrl by mutableStateOf<String?>(null)

    /** Title text displayed in the app bar. */
    var appBarTitle by mutableStateOf("")

    /**
     * A non-empty title turns on the title header through `shouldShowTitleHeader` and cuts the
     * body's top padding to 5dp; `subtitle` is handed straight to `TitleHeaderText`.
     */
    var title by mutableStateOf("")
    var subtitle by mutableStateOf("")

    var showTitleHeaderLine by mutableStateOf(true)

    /** HTML string content to render in the text body. */
    var htmlString by mutableStateOf("")

    /** Plain text content, shown when there is no HTML content. */
    var plainText by mutableStateOf("")

    /** Whether the screen content is visible. */
    var isContentVisible by mutableStateOf(true)

    /** Whether the screen is currently refreshing. Controls the pull-to-refresh indicator. */
    var isRefreshing by mutableStateOf(false)

    /** Whether the loader overlay is shown. */
    var isLoadingInOverlay by mutableStateOf(false)

    /** Whether pull-to-refresh is enabled. */
    var isPullToRefreshEnabled by mutableStateOf(true)

    /**
     * The alert is drawn only while the handler reports `isVisible`, so a non-null but hidden
     * handler shows nothing.
     */
    var alertHandler by mutableStateOf<DialogState?>(null)

    /**
     * These callbacks are plain fields, not state: replacing one does not recompose, but each
     * click lambda reads the field when it fires, so the newest value is still called.
     */
    var onBackButtonClicked: () -> Unit = {}

    /** Callback invoked when the user pulls to refresh. */
    var onRefreshPulled: () -> Unit = {}

    /** Callback invoked when the play button on the YouTube header is clicked. */
    var onYoutubePlayClicked: () -> Unit = {}

    /** Callback invoked when the like button is pressed. */
    var onLikePressed: (() -> Unit) -> Unit = { _ -> }

    var onLikesPressed: () -> Unit = {}
    var onCommentsPressed: (Boolean) -> Unit = {}

    /**
     * A count of -1 means not yet known; the summary stays hidden until both counts are zero or
     * more.
     */
    var isLiked by mutableStateOf(false)
    var likeCount by mutableStateOf(-1)
    var commentCount by mutableStateOf(-1)

    /**
     * Computed on each read rather than stored, so it always follows the current `title`.
     */
    val shouldShowTitleHeader: Boolean
        get() = title.isNotEmpty()


    init {
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setupView(composeView)
        // Content is set once; because every branch reads `mutableStateOf` properties, changing
        // them later recomposes the affected parts.
        composeView.setContent {
            AppThemeForSystem {
                // Without any header image the top bar is not faded
                if (imageUrl.isNullOrEmpty() && imageUrls.isEmpty() && !useImagePlaceHolder) {
                    // Column stacks the bar above the scrolling content, so nothing sits behind
                    // the bar.
                    Column(modifier = Modifier.fillMaxSize()) {
                        renderContent(false)
                    }
                } else {
                    // Box lets the bar, drawn last inside `renderContent`, float over the header
                    // image.
                    Box(modifier = Modifier.fillMaxSize()) {
                        renderContent(true)
                    }
                }
                // Order sets z-order: subclass overlay above the content, then the loader, then
                // the alert on top.
                renderContentOverlay()
                AnimatedLoaderOverlay(isLoadingInOverlay)

                // Overlay alert
                if (alertHandler?.isVisible == true) {
                    ZMAlertForHandler(alertHandler!!)
                }
            }
        }
    }

    /**
     * Same effect as assigning `htmlString`; a non-empty HTML string takes priority over
     * `plainText` in `renderTextContent`.
     */
    fun setHtmlText(html: String) {
        htmlString = html
    }

    @Composable
    protected open fun renderTitleHeader() {
        TitleHeaderText(Modifier.fillMaxWidth(), showTitleHeaderLine, { renderTitleRow() }, subtitle)
    }

    @Composable
    protected open fun renderImageHeader(modifier: Modifier, topPadding: Dp, imageUrl: String?) {
        ImageHeader(
            modifier,
            imageUrl,
            imageUrls,
            youtubeUrl,
            onYoutubePlayClicked,
            topPadding + 20.dp
        ) {
            // Allow to draw an extra overlay
            renderImageHeaderOverlay(Modifier.align(Alignment.BottomStart))
        }
    }

    @Composable
    protected open fun renderImageHeaderOverlay(modifier: Modifier) {
        // Override to draw an overlay on the image header
    }

    @Composable
    protected open fun ColumnScope.renderTitleRow() {
        TitleRow(title = title)
    }

    @Composable
    protected open fun renderScrollContainer(scrollState: ScrollState, childs: @Composable ColumnScope.() -> Unit) {
        // The scrollbar modifier comes before `verticalScroll` and the navigation-bar padding
        // after it, so that padding sits inside the scrolled content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colors.background)
                .scrollbar(scrollState)
                .verticalScroll(scrollState)
                .navigationBarsPadding()
        ) {
            childs()
        }
    }

    @Composable
    protected open fun renderContentOverlay() {
        // Override to draw an overlay above the content
    }

    @Composable
    protected open fun renderFooterContent() {
        // Override to render content below the scroll container
    }

    @Composable
    protected open fun renderScrollAwareAppAndStatusBar(
        fadeTopBar: Boolean,
        scrollState: ScrollState,
        topBarAndStatusBarSize: MutableState<IntSize>,
        topBarSize: IntSize
    ) {
        // Reading `scrollState.value` here makes the bar recompose on every scroll change, which
        // keeps the opacity current.
        renderAppAndStatusBar(
            fadeTopBar,
            scrollState.value.toFloat(),
            topBarAndStatusBarSize,
            topBarSize
        )
    }

    @Composable
    protected open fun renderAppAndStatusBar(
        fadeTopBar: Boolean,
        scrollPosY: Float,
        topBarAndStatusBarSize: MutableState<IntSize>,
        topBarSize: IntSize
    ) {
        var opacity = 1f
        if (fadeTopBar) {
            // Fade the top bar in while scrolling over the header image
            opacity = if (topBarSize.height > 0 && topBarAndStatusBarSize.value.height > 0) {
                // Worked example: header 600px and bar with status bar 200px fade over 400px of
                // scroll, so a scroll of 100px gives 0.25 and 400px or more gives 1. Before either
                // size is measured the bar stays fully transparent.
                min(1f, scrollPosY / (topBarSize.height.toFloat() - topBarAndStatusBarSize.value.height))
            } else 0f
        }

        ZMTopAppBarAndStatusBarWithPartShadow(
            modifier = Modifier.onSizeChanged {
                // The measured bar size is written into shared state, which `renderContent` uses
                // both for this opacity and for the header's top padding.
                topBarAndStatusBarSize.value = it },
            title = {
                if (appBarTitle.isNotEmpty()) {
                    Text(appBarTitle, overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
            },
            navigationIcon = if (showBackButton) { { NavigationBackButton{onBackButtonClicked() } } } else null,
            actions = {
                renderAppBarActions()
            },
            containerColor = AppTheme.colors.appBarBackground.copy(alpha = opacity),
            shadowAlpha = opacity,
        )
    }

    @Composable
    protected open fun renderContent(fadeTopBar: Boolean) {
        // One scroll state is shared by the scroll container, the bar's opacity and
        // `handleScrollState`.
        val scrollState = rememberScrollState()

        // Passed as a MutableState so the bar can write its own size back; `topBarSize` below is a
        // plain delegate filled in by the image header's `onSizeChanged`, so it holds the header's
        // size.
        val topBarAndStatusBarSize = remember { mutableStateOf(IntSize(0, 0)) }
        var topBarSize by remember { mutableStateOf(IntSize(0, 0)) }

        // Without a header image the bar is composed before the content column, putting it on top
        // in the Column layout.
        if (!fadeTopBar) {
            renderScrollAwareAppAndStatusBar(
                fadeTopBar,
                scrollState,
                topBarAndStatusBarSize,
                topBarSize
            )
        }

        Column(modifier = Modifier.fillMaxSize()) {
            if (isContentVisible) {
                // `weight(1f)` lets the refresh area take all remaining height while keeping room
                // for the footer below it.
                renderSwipeRefresh(Modifier.fillMaxWidth().weight(1f), fadeTopBar) {
                    renderScrollContainer(scrollState) {
                        if (fadeTopBar) {
                            renderImageHeader(
                                Modifier.onSizeChanged { topBarSize = it },
                                withDensity { topBarAndStatusBarSize.value.height.toDp() },
                                imageUrl
                            )
                        }
                        if (shouldShowTitleHeader) {
                            renderTitleHeader()
                        }
                        renderBelowHeadersContent()
                    }
                    // Composed inside the refresh content, so scroll callbacks run only while the
                    // content is visible.
                    handleScrollState(scrollState)
                }
                renderFooterContent()
            }
        }

        // With a header image the bar overlays the content, so it is drawn after it.
        if (fadeTopBar) {
            renderScrollAwareAppAndStatusBar(
                fadeTopBar,
                scrollState,
                topBarAndStatusBarSize,
                topBarSize
            )
        }
    }

    @Composable
    protected open fun ColumnScope.renderBelowHeadersContent() {
        renderTextContent()
        // Example: `likeCount` 3 with `commentCount` -1 hides the summary even when likes and
        // comments are enabled.
        if (enableLikesAndComments && likeCount >= 0 && commentCount >= 0) {
            LikeAndCommentSummary(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppSpacing.horizontal),
                likeCount,
                commentCount,
                isLiked,
                { onLikePressed(it) },
                { onLikesPressed() },
                { onCommentsPressed(it) }
            )
        }
    }

    @Composable
    protected open fun renderTextContent() {

        // Render HTML or plain text.

        if (htmlString.isNotEmpty()) {
            // Keyed on the HTML string, so the parsed result is rebuilt only when `htmlString`
            // changes.
            val state = rememberHtmlCompose(html = htmlString)

            HtmlText(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppSpacing.horizontal)
                    .padding(
                        top = if (shouldShowTitleHeader) 5.dp else AppSpacing.vertical,
                        bottom = AppSpacing.vertical
                    ),
                state.annotatedResult
            )
        }
        else if (plainText.isNotEmpty()) {
            // Used only when `htmlString` is empty; when both are empty no body text is drawn.
            TextWithUrlDetection(
                plainText,
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppSpacing.horizontal)
                    .padding(
                        top = if (shouldShowTitleHeader) 5.dp else AppSpacing.vertical,
                        bottom = AppSpacing.vertical
                    ),
                AppTheme.typography.body
            )
        }
    }

    @Composable
    protected open fun renderAppBarActions() {
        // Override to render actions in the top bar
    }

    /**
     * No-op by default; overrides may suspend, since they run inside the effect below.
     */
    protected open suspend fun onScrollStateChanged(scrollState: ScrollState) = Unit

    @Composable
    protected open fun handleScrollState(scrollState: ScrollState) {
        // The effect restarts whenever the offset, the max offset or the scrolling flag changes,
        // cancelling the previous run, so an override always sees the latest state and unfinished
        // work is dropped.
        LaunchedEffect(scrollState.value, scrollState.maxValue, scrollState.isScrollInProgress) {
            onScrollStateChanged(scrollState)
        }
    }

    /**
     * The refresh state follows `isRefreshing` on each recomposition, so the spinner keeps showing
     * until a caller sets `isRefreshing` back to false after `onRefreshPulled`.
     */
    @Composable
    protected open fun renderSwipeRefresh(modifier: Modifier, fadeTopBar: Boolean, content: @Composable () -> Unit) {
        // Render SwipeRefresh container to display a pull to refresh spinner

        val refreshState = rememberSwipeRefreshState(isRefreshing)
        // In the overlay layout the content starts under the status bar, so the indicator is
        // pushed down by the top inset plus 40dp, for example 24dp + 40dp = 64dp;
        // `clipIndicatorToPadding` false keeps it drawn there.
        val insets = WindowInsets.statusBars
        if (fadeTopBar) {
            // Keep the indicator below the status bar and the top bar
            SwipeRefresh(state = refreshState,
                onRefresh = {
                    onRefreshPulled()
                },
                modifier = modifier,
                swipeEnabled = isPullToRefreshEnabled,
                indicatorPadding = PaddingValues(top = withDensity { insets.getTop(this).toDp() } + 40.dp),
                indicator = { state, trigger -> SwipeRefreshIndicator(state, trigger) },
                clipIndicatorToPadding = false,
                content = content
            )
        }
        else {
            // Without a header the content already starts below the bar, so the default indicator
            // position is used.
            SwipeRefresh(state = refreshState,
                onRefresh = {
                    onRefreshPulled()
                },
                modifier = modifier,
                swipeEnabled = isPullToRefreshEnabled,
                content = content
            )
        }
    }
}
