/*
 * Builds the onboarding screen as a Compose view: a top bar with back and skip controls, a
 * horizontal pager with one page per onboarding item, a page indicator, a loading overlay and an
 * optional alert. Callers drive it through the observable state fields (items, loading,
 * showBackButton, skipButtonPressed, alertHandler, finishButtonLabel) and receive user actions
 * through the callback fields. Each page's title block and the indicator overlay share one height,
 * computed by titleTextHeight, so the indicator lands in the empty band that every page leaves
 * under its text.
 */
package onboarding

import android.content.Context
import android.view.ViewGroup
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleOwner
import app.R
import app.compose.AnimatedLoaderOverlay
import app.compose.NavigationBackButton
import app.compose.NavigationBarColor
import app.compose.OnValueChange
import app.compose.StatusBarColor
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.core.AppSpacing
import app.core.DialogState
import app.util.applyOptions
import app.util.withDensity
import app.richtext.HtmlComposeConfig
import app.richtext.HtmlText
import app.richtext.rememberHtmlCompose
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.android.resolveString
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.launch
import nl.fentevex.base.screens.base.ComposeScreenView

class OnboardingScreenView(context: Context, lifecycleOwner: LifecycleOwner): ComposeScreenView(context, lifecycleOwner) {
    /**
     * Each of these fields is backed by Compose state, so assigning it from outside recomposes
     * whatever content reads it.
     */
    var loading by mutableStateOf(false)
    var showBackButton by mutableStateOf(false)
    /**
     * Not set from outside; checkCurrentPage recomputes it on every recomposition from the pager
     * position.
     */
    private var showSkipButton by mutableStateOf(true)
    var skipButtonPressed by mutableStateOf(false)

    /**
     * A snapshot state list, so adding or removing items changes the pager's page count on the
     * next recomposition.
     */
    val items = mutableStateListOf<OnboardingItem>()
    /**
     * Only drawn while its isVisible is true; null means no alert.
     */
    var alertHandler: DialogState? by mutableStateOf(null)

    /**
     * Called when the skip text is tapped; it does not scroll the pager itself, which only happens
     * when skipButtonPressed becomes true.
     */
    var onSkipPressed: () -> Unit = {}

    var finishButtonClicked: () -> Unit = {}
    var backButtonClicked: () -> Unit = {}

    /**
     * Resolved once at construction, but kept as state so callers can swap the label and every
     * page's finish button updates.
     */
    var finishButtonLabel by mutableStateOf(resolveString(context, R.string.onboarding_finish))

    init {
        // Fills the parent in both directions, which the fillMaxSize layouts inside rely on.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                Box(modifier = Modifier.fillMaxSize()) {
                    Column(modifier = Modifier.fillMaxSize()) {
                        renderTopBar()
                        renderContent()
                    }
                    // Placed after the Column inside the same Box, so it draws over the top bar
                    // and the pager.
                    AnimatedLoaderOverlay(loading)
                }

                // Drawn outside the Box so the alert sits above everything, including the loader;
                // the non-null assertion relies on this check.
                if (alertHandler?.isVisible == true) {
                    ZMAlertForHandler(alertHandler!!)
                }
            }
        }
    }

    @OptIn(ExperimentalPagerApi::class)
    @Composable
    private fun renderContent() {
        val count = items.size
        // Remembered, so the current page survives recompositions caused by the state fields.
        val pagerState = rememberPagerState()

        // Runs on every recomposition of the content, keeping the skip button's visibility in step
        // with the current page.
        checkCurrentPage(pagerState)

        Box(modifier = Modifier.fillMaxSize()) {
            // With three items, i == 2 marks the last page; only that page gets a working finish
            // button.
            HorizontalPager(count = count, modifier = Modifier.fillMaxSize(), state = pagerState) { i ->
                renderPage(items[i], i == count - 1)
            }

            // Elements in front of the pager.
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Matches the title block's height on each page, so the indicator below starts
                // exactly where the page text ends.
                Spacer(modifier = Modifier.titleTextHeight())

                Spacer(modifier = Modifier.height(20.dp))

                HorizontalPagerIndicator(
                    pagerState = pagerState,
                    activeColor = AppTheme.colors.text.copy(alpha = 0.87f),
                    inactiveColor = AppTheme.colors.text.copy(alpha = 0.87f).copy(alpha = 0.25f),
                    indicatorWidth = 10.dp,
                    spacing = 8.dp
                )
            }
        }
    }

    // Composable functions for rendering each page within the pager
    @Composable
    private fun renderPage(page: OnboardingItem, isLast: Boolean) {
        Column(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier
                .fillMaxWidth()
                .titleTextHeight()
                .background(AppTheme.colors.background)
                .padding(top = AppSpacing.top)
                .padding(horizontal = AppSpacing.horizontal)) {
                Text(
                    page.title,
                    modifier = Modifier.fillMaxWidth(),
                    color = AppTheme.colors.text,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTheme.typography.title
                )

                Spacer(modifier = Modifier.height(20.dp))

                val html = rememberHtmlCompose(
                    HtmlComposeConfig.default.copy(
                        textColor = AppTheme.colors.text
                    ),
                    html = page.text
                )

                HtmlText(
                    modifier = Modifier.fillMaxWidth(),
                    text = html.annotatedResult,
                    color = AppTheme.colors.text,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 4
                )
            }

            // A 70dp background band under the text; the pager indicator is overlaid here from
            // renderContent.
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(20.dp + 10.dp + 40.dp)
                .background(AppTheme.colors.background))

            Box(modifier = Modifier
                .background(AppTheme.colors.background)
                .padding(bottom = 40.dp)) {
                // The finish button is only visible on the last page.
                ZMButton(
                    onClick = { if (isLast) finishButtonClicked() },
                    modifier = Modifier
                        .alpha(if (isLast) 1f else 0f)
                        .padding(horizontal = AppSpacing.horizontal)
                        .padding(horizontal = 20.dp)
                        .fillMaxWidth()
                ) {
                    Text(finishButtonLabel)
                }
            }

            Box(modifier = Modifier
                .fillMaxWidth()
                .weight(1f)) {
                // A 175dp background strip at the top of the image area; the image is drawn over
                // it.
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .height(175.dp)
                    .background(AppTheme.colors.background))

                // The request scales the image to fit, while ContentScale.FillBounds stretches the
                // result to the whole box without keeping its aspect ratio.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current).data(page.image).applyOptions(contentScale = Scale.FIT).build(),
                    contentDescription = page.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .padding(horizontal = AppSpacing.horizontal + 20.dp),
                    alignment = Alignment.TopCenter,
                    contentScale = ContentScale.FillBounds
                )
            }
        }
    }

    @Composable
    private fun renderTopBar() {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Bar colours are applied from inside the composition, so they follow the current
            // theme.
            StatusBarColor(AppTheme.colors.statusBarIconsDark)
            NavigationBarColor()

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(AppTheme.colors.background),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Gives the back button the theme's text colour as its content colour.
                CompositionLocalProvider(LocalContentColor provides AppTheme.colors.text) {
                    if (showBackButton) {
                        NavigationBackButton(onClick = { backButtonClicked() })
                    }

                    // Takes the remaining width, pushing the skip text to the right edge whether
                    // or not the back button is shown.
                    Spacer(modifier = Modifier.weight(1f))

                    // Qualified to use the variant without the RowScope receiver.
                    androidx.compose.animation.AnimatedVisibility(
                        visible = showSkipButton,
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                        Text(
                            stringResource(R.string.onboarding_skip),
                            modifier = Modifier
                                .clip(AppTheme.shapes.button)
                                .clickable { onSkipPressed() }
                                .padding(horizontal = AppSpacing.horizontal, vertical = 10.dp),
                            style = AppTheme.typography.body.copy(
                                color = AppTheme.colors.text.copy(alpha = 0.7f),
                                fontSize = 14.sp
                            )
                        )
                    }
                }
            }
        }
    }

    // Hides the skip button on the last page and scrolls to the last page when skipping.
    @OptIn(ExperimentalPagerApi::class)
    @Composable
    private fun checkCurrentPage(pagerState: PagerState) {
        // With three pages, pageCount - 1 is 2, so pages 0 and 1 show the skip button and page 2
        // hides it. With no items, 0 < -1 is false and the button stays hidden.
        showSkipButton = pagerState.currentPage < pagerState.pageCount - 1

        val scope = rememberCoroutineScope()

        OnValueChange(skipButtonPressed, { skipButtonPressed }) {
            // Scrolling suspends, so it runs in a coroutine scope tied to this composition.
            scope.launch {
                pagerState.animateScrollToPage(items.lastIndex)
                // Cleared only after the animation ends, so the next skip request can set the flag
                // to true again.
                skipButtonPressed = false
            }
        }
    }

    // Height of the area above the page title, derived from the body text line height.
    private fun Modifier.titleTextHeight(): Modifier = composed {
        val style = AppTheme.typography.body
        // An em line height is relative to the font size, so it is converted to sp. For example,
        // 16sp at 1.5em gives 24sp; an sp value is used as it is.
        val lineHeight = if (style.lineHeight.isEm) style.fontSize * style.lineHeight.value else style.lineHeight

        // Adds top spacing, two 38sp title lines, 20dp, four body lines and 20dp, matching the
        // title's two-line and the text's four-line maxLines in renderPage. With 24sp body lines
        // that is top + 76sp + 20dp + 96sp + 20dp.
        val titleHeight: Density.() -> Dp = remember(lineHeight) {
            { AppSpacing.top + (38.sp * 2).toDp() + 20.dp + (lineHeight * 4).toDp() + 20.dp }
        }

        // The lambda is remembered per line height and converted using the current density, so the
        // height follows font-scale changes.
        height(withDensity(titleHeight))
    }
}
