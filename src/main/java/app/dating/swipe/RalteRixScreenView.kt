/*
 * Renders the dating swipe screen as a Compose view whose content is driven entirely by observable
 * state fields that outside code sets, while user actions go back out through replaceable callback
 * lambdas. The composition is a top bar followed by a Crossfade that chooses one of five bodies
 * (paused, all profiles seen, daily limit, ad, profile) by a fixed priority, with a loader overlay
 * and an optional alert after it. The ad and profile bodies each swap their remembered scroll
 * state into the shared scrollState field when composed. The profile body floats dislike and like
 * buttons over a scrolling profile, and swipe results are reported through onSwipe.
 */
package app.dating.swipe

import android.content.Context
import android.view.ViewGroup
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.lifecycle.LifecycleOwner
import app.R
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.request.SuccessResult
import app.compose.NavigationBackButton
import app.compose.AnimatedLoaderOverlay
import app.compose.NavigationMoreMenuButton
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.compose.ZMTopAppBarAndStatusBar
import app.core.AppConfig
import app.core.AppSpacing
import app.core.DialogState
import nl.fentevex.base.screens.base.ComposeScreenView
import app.dating.profile.DatingProfile
import app.dating.profile.DatingProfileCoreView
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.applyOptions
import app.util.drawColoredShadow

/**
 * Each property below is backed by mutableStateOf, so assigning it from outside recomposes
 * whatever part of the content reads it; callers set state and callbacks, and this class only
 * reads them.
 */
class RalteRixScreenView(context: Context, lifecycleOwner: LifecycleOwner) :
    ComposeScreenView(context, lifecycleOwner) {

    // State vars
    var ad: AdInfo? by mutableStateOf(null)
    /**
     * Loading flags are independent: isLoadingInOverlay drives the full-screen loader, while the
     * like and dislike flags only swap their own button's icon for a spinner.
     */
    var isLoadingInOverlay by mutableStateOf(false)
    var isLoadingLike by mutableStateOf(false)
    var isLoadingDislike by mutableStateOf(false)
    /**
     * The four fields from isPaused through ad, together with datingProfile, choose the Crossfade
     * body; see the priority order in the content block.
     */
    var isPaused by mutableStateOf(false)
    var hasSeenAllProfiles by mutableStateOf(false)
    var hasReachedDailyLimit by mutableStateOf(false)
    var datingProfile: DatingProfile? by mutableStateOf(null)
    /**
     * The alert is drawn only while this handler exists and reports isVisible as true, so hiding
     * it can be done either by nulling it or by its own visibility.
     */
    var alertHandler: DialogState? by mutableStateOf(null)

    // Other state
    var scrollState = ScrollState(0)

    // Callbacks
    var onProfileImageClicked: (url: String) -> Unit = {}
    /**
     * Receives true from the like button and false from the dislike button.
     */
    var onSwipe: (like: Boolean) -> Unit = {}
    var onOpenAd: (adId: String) -> Unit = {}
    var onSkipAd: () -> Unit = {}
    var onRefreshProfilesButtonClicked: () -> Unit = {}
    var onLeaveDatingButtonClicked: () -> Unit = {}
    var onBackButtonClicked: () -> Unit = {}
    var onGoToDatingSettingsButtonClicked: () -> Unit = {}
    var onReportMatchClicked: () -> Unit = {}

    /**
     * Shared by the swipe buttons' minimum size and by the profile's bottom padding, so changing
     * it keeps the profile content clear of the buttons.
     */
    val swipeButtonSize = 80.dp

    init {
        // The Compose host fills its parent in both directions.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setupView(composeView)
        // Set Compose content
        composeView.setContent {
            AppThemeForSystem {
                Column {
                    ZMTopAppBarAndStatusBar(
                        title = { Text(stringResource(R.string.dating_title)) },
                        navigationIcon = { NavigationBackButton(onClick = { onBackButtonClicked() }) },
                        actions = {
                            if (datingProfile != null && ad == null && AppConfig.partSettings.datingConfig.isReportingWhileSwipingEnabled) {
                                // The report item appears only when a profile is showing, no ad is
                                // pending and the config flag is on; the label falls back to an
                                // empty name if the profile becomes null between checks.
                                NavigationMoreMenuButton(
                                    items = listOf(
                                        stringResource(
                                            R.string.dating_report_match,
                                            datingProfile?.name ?: ""
                                        ) to { onReportMatchClicked() }
                                    )
                                )
                            }
                        }
                    )
                    // The first matching state wins
                    Crossfade(
                        targetState = when {
                            // Order matters: for example, with isPaused true and an ad set, the
                            // paused view shows and the ad waits until isPaused turns false.
                            isPaused -> SwipeState.DATING_PAUSED
                            hasSeenAllProfiles -> SwipeState.HAS_SEEN_ALL_PROFILES
                            hasReachedDailyLimit -> SwipeState.HAS_REACHED_DAILY_LIMIT
                            ad != null -> SwipeState.AD
                            datingProfile != null -> SwipeState.PROFILE
                            else -> null
                        }
                    ) { state ->
                        when (state) {
                            SwipeState.DATING_PAUSED -> renderDatingPausedView()
                            SwipeState.HAS_SEEN_ALL_PROFILES -> renderAllProfilesSeenView()
                            SwipeState.HAS_REACHED_DAILY_LIMIT -> renderReachedDailyLimitView()
                            SwipeState.AD -> renderAdView()
                            SwipeState.PROFILE -> renderProfileView()
                            // With no flags set, no ad and no profile, the body stays empty below
                            // the top bar.
                            null -> { }
                        }
                    }
                }
                // The overlay is emitted after the Column and only shows a loader while
                // isLoadingInOverlay is true; it does not change which body is chosen.
                AnimatedLoaderOverlay(isLoadingInOverlay)
                if (alertHandler?.isVisible == true) {
                    // The non-null assertion relies on the isVisible check just above reading the
                    // same field in this composition.
                    ZMAlertForHandler(alertHandler!!)
                }
            }
        }
    }

    @Composable
    private fun renderAdView(modifier: Modifier = Modifier) {
        // rememberScrollState keeps one instance for as long as this body stays composed, and
        // assigning it here makes scrollState point to whichever of the ad or profile bodies
        // composed most recently.
        scrollState = rememberScrollState()
        // A local copy allows a smart cast on the delegated property and gives the whole body one
        // consistent ad value.
        val ad = ad
        if (ad != null) {
            // Remembered without a key, so the flag resets only when the ad body leaves
            // composition, not when a different ad is assigned while it stays shown.
            var isImageLoaded by remember { mutableStateOf(false) }
            Column(modifier) {
                Box(
                    Modifier.weight(1f).verticalScroll(scrollState),
                    contentAlignment = Alignment.TopCenter
                ) {
                    // The aspectRatio modifier reserves the image height before loading, and
                    // FillBounds stretches the bitmap to that box; with an aspectRatio of 2f and a
                    // width of 360.dp the image is 180.dp tall.
                    AsyncImage(
                        ImageRequest.Builder(LocalContext.current)
                            .data(ad.imageUrl)
                            .listener(object : ImageRequest.Listener {
                                override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                                    isImageLoaded = true
                                }
                            })
                            .applyOptions()
                            .build(),
                        null,
                        Modifier.fillMaxWidth().aspectRatio(ad.aspectRatio),
                        contentScale = ContentScale.FillBounds
                    )
                    // The spinner stays until the request listener reports success; a failed load
                    // never sets the flag, so the spinner remains.
                    if (!isImageLoaded) {
                        CircularProgressIndicator(color = AppTheme.colors.progressIndicator)
                    }
                }
                Column(
                    Modifier.padding(horizontal = AppSpacing.screenHorizontal, vertical = AppSpacing.screenVertical),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The ad id is read from the local copy captured at composition, so the click
                    // reports the ad that was displayed.
                    ZMButton(
                        { onOpenAd(ad.id) },
                        Modifier.fillMaxWidth()
                    ) {
                        Text(stringResource(R.string.dating_ad_open))
                    }
                    // The skip button uses an outlined style, a primary-coloured border on a white
                    // background, to read as secondary to the open button.
                    ZMButton(
                        { onSkipAd() },
                        Modifier.fillMaxWidth(),
                        border = BorderStroke(1.dp, AppTheme.colors.primary),
                        colors = ButtonDefaults.outlinedButtonColors(
                            backgroundColor = Color.White,
                            contentColor = AppTheme.colors.primary
                        )
                    ) {
                        Text(stringResource(R.string.dating_ad_skip))
                    }
                }
            }
        }
    }

    @Composable
    private fun renderAllProfilesSeenView(modifier: Modifier = Modifier) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The same centred message-plus-button layout is repeated in the paused and
            // daily-limit views.
            Column(Modifier.padding(50.dp), verticalArrangement = Arrangement.spacedBy(30.dp)) {
                Text(
                    stringResource(R.string.dating_all_profiles_seen),
                    Modifier.alpha(0.7f),
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.body
                )
                ZMButton(
                    { onRefreshProfilesButtonClicked() },
                    Modifier.fillMaxWidth()
                ) {
                    Text(stringResource(R.string.dating_refresh_profiles))
                }
            }
        }
    }

    @Composable
    private fun renderDatingPausedView(modifier: Modifier = Modifier) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(Modifier.padding(50.dp), verticalArrangement = Arrangement.spacedBy(30.dp)) {
                Text(
                    stringResource(R.string.dating_paused),
                    Modifier.alpha(0.7f),
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.body
                )
                ZMButton(
                    { onGoToDatingSettingsButtonClicked() },
                    Modifier.fillMaxWidth()
                ) {
                    Text(stringResource(R.string.dating_settings))
                }
            }
        }
    }

    @Composable
    private fun renderProfileView(modifier: Modifier = Modifier) {
        scrollState = rememberScrollState()
        // A local copy gives a smart-cast, non-null profile for the whole body.
        val datingProfile = datingProfile
        if (datingProfile != null) {
            Box {
                Column(
                    modifier.fillMaxSize()
                        .background(AppTheme.colors.background)
                        .verticalScroll(scrollState)
                ) {
                    // The bottom padding lets the end of the profile scroll above the floating
                    // buttons; for example, if screenVertical were 16.dp, the padding would be
                    // 80.dp plus 32.dp, giving 112.dp.
                    DatingProfileCoreView(
                        Modifier.padding(bottom = swipeButtonSize + 2 * AppSpacing.screenVertical),
                        datingProfile = datingProfile,
                        onImageClicked = { onProfileImageClicked(it) }
                    )
                }
                // The Row sits in the same Box as the scrolling Column, so it stays pinned at the
                // bottom centre while the profile scrolls behind it.
                Row(
                    Modifier.align(Alignment.BottomCenter).padding(vertical = AppSpacing.screenVertical),
                    horizontalArrangement = Arrangement.spacedBy(20.dp)
                ) {
                    // The dislike button uses fixed grey colours, while the like button takes its
                    // colours from the theme.
                    renderSwipeButton(
                        isLoading = isLoadingDislike,
                        contentColor = Color(0xFF333333),
                        backgroundColor = Color(0xFFE8E8E8),
                        onClick = { onSwipe(false) }
                    ) {
                        Icon(painterResource(R.drawable.ic_dislike), contentDescription = null)
                    }
                    renderSwipeButton(
                        isLoading = isLoadingLike,
                        contentColor = AppTheme.colors.onPrimary,
                        backgroundColor = AppTheme.colors.primary,
                        onClick = { onSwipe(true) }
                    ) {
                        Icon(painterResource(R.drawable.ic_like), contentDescription = null)
                    }
                }
            }
        }
    }

    @Composable
    private fun renderReachedDailyLimitView(modifier: Modifier = Modifier) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(Modifier.padding(50.dp), verticalArrangement = Arrangement.spacedBy(30.dp)) {
                // A configured reason replaces the default text unless it is empty
                val reason = AppConfig.partSettings.datingConfig.maxNumberOfSuggestionsText.takeIf { it.isNotEmpty() }
                // The text takes the configured reason when it is non-empty and the localized
                // default otherwise.
                Text(
                    reason ?: stringResource(R.string.dating_daily_limit_reached),
                    Modifier.alpha(0.7f),
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.body
                )
                ZMButton(
                    { onLeaveDatingButtonClicked() },
                    Modifier.fillMaxWidth()
                ) {
                    Text(stringResource(R.string.dating_leave))
                }
            }
        }
    }

    /**
     * The Surface overload that takes onClick is marked experimental in Material, hence the
     * opt-in.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    private fun renderSwipeButton(
        modifier: Modifier = Modifier,
        isLoading: Boolean,
        contentColor: Color,
        backgroundColor: Color,
        onClick: () -> Unit,
        content: @Composable () -> Unit
    ) {
        // Remembering the interaction source keeps press and ripple state stable across
        // recompositions of the button.
        val interactionSource = remember { MutableInteractionSource() }
        // Explicit button semantics are added, and the Surface supplies contentColor so that
        // LocalContentColor inside it resolves to that colour for the icon and spinner.
        Surface(
            onClick = onClick,
            modifier = modifier
                .semantics { role = Role.Button }
                .drawColoredShadow(alpha = 0.05f, shadowRadius = 4.dp) { canvas, paint ->
                    // Circular shadow matching the button shape
                    val radius = size.width / 2
                    // The radius assumes a square button: a 200-pixel-wide button gets a circle of
                    // radius 100 centred at (100, 100).
                    canvas.drawCircle(Offset(radius, radius), radius, paint)
                },
            shape = CircleShape,
            color = backgroundColor,
            contentColor = contentColor,
            interactionSource = interactionSource
        ) {
            // The box enforces a minimum of swipeButtonSize in both dimensions, so a small icon
            // still yields an 80.dp circle.
            Box(
                Modifier.defaultMinSize(swipeButtonSize, swipeButtonSize),
                contentAlignment = Alignment.Center
            ) {
                // While loading, the icon is replaced by a 20.dp spinner in the content colour;
                // the Surface keeps its onClick, so taps still reach the callback.
                if (isLoading) {
                    CircularProgressIndicator(Modifier.size(20.dp), LocalContentColor.current, 2.dp)
                } else {
                    content()
                }
            }
        }
    }

    /**
     * The Crossfade picks states by the priority order of the when branches, not by the order of
     * these constants.
     */
    enum class SwipeState { PROFILE, AD, DATING_PAUSED, HAS_SEEN_ALL_PROFILES, HAS_REACHED_DAILY_LIMIT }
}
