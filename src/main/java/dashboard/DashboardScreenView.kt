/*
 * Builds a Compose dashboard screen hosted in a ComposeScreenView: the host assigns click
 * callbacks and section state objects, and the screen recomposes from the mutableStateOf flags it
 * reads. ScreenContent stacks the app bar, a swipe-to-refresh scrolling column of sections, an
 * error bar, a loader overlay, optional confetti and an alert. Measured sizes pass between these
 * parts through MutableState holders: the bar's height pads the header and the refresh indicator,
 * the header's height drives the bar's background fade, and the error bar's height adds room at
 * the end of the list. Section order comes from the configured dashboard structure, and each item
 * is sent by type to its section renderer.
 */
package dashboard

import android.content.Context
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleOwner
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import components.DashboardHeader
import app.compose.LoaderOverlay
import components.ManagerActionButton
import components.SearchActionButton
import components.TopAppBarIconButton
import components.ZMAlertForHandler
import components.ZMTopAppBarAndStatusBar
import dashboard.ConfettiEffect
import app.config.DashboardLayout
import app.config.DashboardStructureType
import app.core.DialogState as AlertHandler
import app.core.AppConfig
import app.core.AppSpacing
import common.ConfettiPresets
import icons.AppIcon
import nl.fentevex.base.screens.base.ComposeScreenView
import nl.dionsegijn.konfetti.core.Party as PartyItem
import app.R
import sections.BirthdaysSectionState
import sections.CalendarSectionState
import dashboard.views.ItemGroupListState
import sections.NewsSectionState
import dashboard.views.PanelState
import sections.PhotoAlbumSectionState
import dashboard.views.PickerState
import dashboard.views.SearchTreeState
import dashboard.views.SuspensionsSectionState
import sections.SuspensionsState
import sections.birthdaysSection
import sections.bulletinSection
import sections.countdownSection
import sections.dashboardShopSection
import sections.dealsSection
import sections.pollSection
import sections.renderCalendarSection
import sections.renderCareerSection
import sections.renderPhotoAlbumSection
import sections.showDashboardNews
import sections.suspensionsSection
import app.theme.AppTheme
import util.dropShadow
import util.withDensity

class DashboardScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
) : ComposeScreenView(context, lifecycleOwner) {

    /**
     * Default no-ops for the host to replace; the buttons call them through wrapper lambdas that
     * read the field at click time, so reassigning after composition still takes effect.
     */
    var onNotificationsActionClicked = {}
    var onSearchActionClicked = {}
    var onManagerActionClicked = {}

    /**
     * Invoked when the user pulls to refresh or taps retry on the error bar; the host is expected
     * to set isRefreshing while work runs.
     */
    var onRefreshPulled = {}
    var onErrorRetryClicked = {}
    var onCountdownFinished: (Boolean: Boolean) -> Unit = {}

    /**
     * Snapshot-backed, so setting these from the host recomposes the screen; isRefreshing feeds
     * the swipe indicator state and isLoadingOverlay the loader.
     */
    var isRefreshing by mutableStateOf(false)
    var isLoadingOverlay by mutableStateOf(false)
    var alertHandler by mutableStateOf<AlertHandler?>(null)

    /**
     * Plain field, not snapshot state: changing it alone does not recompose; it is only seen on
     * the next recomposition caused by some other state change.
     */
    var bannersLoadingError = false

    var bannersIsLoading = false

    /**
     * Plain fields like the flag above; replacing one of these objects does not by itself trigger
     * recomposition.
     */
    var banner1SectionViewModel = DialogState()
    var banner2SectionViewModel = DialogState()
    var banner3SectionViewModel = DialogState()
    var banner4SectionViewModel = DialogState()
    var banner5SectionViewModel = DialogState()
    var newsSectionViewModel = NewsSectionState()
    var calendarSectionViewModel = CalendarSectionState()
    var photoAlbumSectionViewModel = PhotoAlbumSectionState()
    var bulletinItemsSectionViewModel = PanelState()
    var houseBannerSectionViewModel = HouseBannerViewModel()
    var birthdaysSectionViewModel = BirthdaysSectionState()
    var mapBannerSectionViewModel = ItemPickerState()
    var shopSectionViewModel = ItemGroupListState()
    var shop2SectionViewModel = ItemGroupListState()
    var careerSectionViewModel = PickerState()
    var dealsSectionViewModel = SuspensionsSectionState()
    var pollSectionViewModel = SearchTreeState()
    var suspensionsViewModel = SuspensionsState()

    /**
     * True when bannersLoadingError is set, when any listed section state's hasItems() returns
     * true, or when the poll state's isEmpty() does; it both shows the error bar and adds the
     * bottom spacer.
     */
    val hasLoadingError: Boolean
        get() {

            return bannersLoadingError ||
                newsSectionViewModel.hasItems() ||
                calendarSectionViewModel.hasItems() ||
                photoAlbumSectionViewModel.hasItems() ||
                bulletinItemsSectionViewModel.hasItems() ||
                houseBannerSectionViewModel.hasItems() ||
                birthdaysSectionViewModel.hasItems() ||
                mapBannerSectionViewModel.hasItems() ||
                shopSectionViewModel.hasItems() ||
                shop2SectionViewModel.hasItems() ||
                careerSectionViewModel.hasItems() ||
                dealsSectionViewModel.hasItems() ||
                pollSectionViewModel.isEmpty() ||
                suspensionsViewModel.hasItems()
        }

    /**
     * Read once when the view is constructed; the structure's item order decides section order on
     * screen.
     */
    val dashboardStructure: DashboardLayout = AppConfig.instance.dashboardStructure

    var showConfetti by mutableStateOf(false)
    /**
     * Plain list, so assign it before setting showConfetti if a different set of parties is
     * wanted.
     */
    var parties: List<PartyItem> = ConfettiPresets.primaryParties() + ConfettiPresets.secondaryParties()

    /**
     * Captures the banner objects held at construction; assigning a new object to a banner field
     * later leaves this map holding the earlier one.
     */
    private val banners = mapOf(
        DashboardStructureType.Banner1 to banner1SectionViewModel,
        DashboardStructureType.Banner2 to banner2SectionViewModel,
        DashboardStructureType.Banner3 to banner3SectionViewModel,
        DashboardStructureType.Banner4 to banner4SectionViewModel,
        DashboardStructureType.Banner5 to banner5SectionViewModel,
    )
    /**
     * The five banner types, used to tell whether the first shown section is a banner.
     */
    private val bannerKeys = banners.keys

    init {
        // Fills the parent in both directions before content is set.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setupView(composeView)
        // Wrapping in AppTheme makes AppTheme.colors available to every composable below.
        composeView.setContent {
            AppTheme {
                ScreenContent()
            }
        }
    }

    @Composable
    private fun ScreenContent() {
        Box(modifier = Modifier.fillMaxSize()) {
            // Both sizes start at zero and are filled in by onSizeChanged after the first layout
            // pass, so the first frame uses zero padding and zero fade.
            val appBarSize = remember { mutableStateOf(IntSize.Zero) }
            val headerSize = remember { mutableStateOf(IntSize.Zero) }
            val scrollState = rememberScrollState()

            AppBar(
                modifier = Modifier.onSizeChanged { appBarSize.value = it },
                scrollState = scrollState,
                headerSize = headerSize.value,
            )

            val errorSize = remember { mutableStateOf(IntSize.Zero) }
            // Reading isRefreshing here keeps the indicator in step with the host's flag; the
            // indicator is pushed down by the bar's measured height and drawn outside that
            // padding.
            SwipeRefresh(
                state = rememberSwipeRefreshState(isRefreshing),
                onRefresh = { onRefreshPulled() },
                indicatorPadding = PaddingValues(top = withDensity { appBarSize.value.height.toDp() }),
                indicator = { state, trigger -> SwipeRefreshIndicator(state, trigger) },
                clipIndicatorToPadding = false,
            ) {
                ScreenSections(scrollState, headerSize, appBarSize, errorSize)
            }
            ErrorView(hasLoadingError, errorSize)
            LoaderOverlay(isLoadingOverlay)
            if (showConfetti) {
                ConfettiEffect(
                    modifier = Modifier.fillMaxSize(),
                    parties = parties
                )
                // Resets the flag whenever this block leaves composition, such as when the content
                // is disposed, so confetti does not reappear on a later composition unless the
                // host sets it again.
                DisposableEffect(Unit) {
                    onDispose { showConfetti = false }
                }
            }
        }
        // Shown only while the current handler reports isVisible.
        if (alertHandler?.isVisible == true) {
            ZMAlertForHandler(alertHandler!!)
        }
    }

    @Composable
    fun AppBar(
        modifier: Modifier,
        scrollState: ScrollState,
        headerSize: IntSize,
    ) {
        // Own measured height, used to work out how far the header can scroll before the bar is
        // fully opaque.
        var barSize by remember { mutableStateOf(IntSize.Zero) }
        // Background fades in while the header scrolls away behind the bar
        val scrollableHeight = (headerSize.height - barSize.height).toFloat()
        // Example: header 600 px, bar 150 px gives 450 px; a scroll of 225 gives 0.5 alpha, 450 or
        // more gives 1. Before the header is measured the difference is negative, so progress
        // stays 0.
        val progress = if (scrollableHeight <= 0f) 0f else minOf(1f, scrollState.value / scrollableHeight)
        // No navigation icon at all when notifications are disabled in config.
        val navigationIcon: (@Composable () -> Unit)? = if (AppConfig.instance.notificationsEnabled) {
            {
                TopAppBarIconButton(AppIcon.notifications) { onNotificationsActionClicked() }
            }
        } else {
            null
        }
        val backgroundColor = AppTheme.colors.topBarBackground.copy(alpha = progress)
        val isLight = AppTheme.colors.isLight
        // The shadow appears only once the background is fully opaque.
        val scrollTop = progress == 1f
        // Positional arguments: an empty title slot, the optional navigation icon, then the action
        // buttons.
        ZMTopAppBarAndStatusBar(
            modifier.onSizeChanged { barSize = it },
            {},
            navigationIcon,
            {
                ManagerActionButton(onClick = { onManagerActionClicked() })
                SearchActionButton(onClick = { onSearchActionClicked() })
            },
            backgroundColor,
            isLight,
            showShadow = scrollTop,
        )
    }

    @Composable
    fun BoxScope.ErrorView(
        visible: Boolean,
        errorSize: MutableState<IntSize>
    ) {
        // Slides up from below by its own full height and leaves the same way, anchored to the
        // bottom of the parent Box.
        AnimatedVisibility(
            visible = visible,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically(initialOffsetY = { it }),
            exit = slideOutVertically(targetOffsetY = { it })
        ) {
            val padding = 15.dp
            // Reports its size before padding is applied, so errorSize includes the outer 10 dp
            // margins used by the bottom spacer.
            Row(
                modifier = Modifier
                    .onSizeChanged { errorSize.value = it }
                    .fillMaxWidth()
                    .padding(horizontal = AppSpacing.horizontalPadding(), vertical = 10.dp)
                    .dropShadow(cornerRadius = 5.dp, offsetY = 4.dp, blurRadius = 5.dp)
                    .clip(RoundedCornerShape(5.dp))
                    .background(Color.White),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1 lets the message take the remaining width while the retry button keeps
                // its natural size.
                Text(
                    text = stringResource(R.string.dashboard_loading_error),
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = padding, top = padding, end = 10.dp, bottom = padding),
                    color = AppTheme.colors.errorText,
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                )
                TextButton(
                    onClick = { onErrorRetryClicked() },
                    colors = ButtonDefaults.textButtonColors(contentColor = AppTheme.colors.errorAction),
                    contentPadding = PaddingValues(start = 10.dp, top = padding, end = padding, bottom = padding),
                ) {
                    Text(text = stringResource(R.string.retry))
                }
            }
        }
    }

    @Composable
    private fun ScreenSections(
        scrollState: ScrollState,
        headerSize: MutableState<IntSize>,
        appBarSize: MutableState<IntSize>,
        errorSize: MutableState<IntSize>,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colors.background)
                .verticalScroll(scrollState),
        ) {
            // onSizeChanged sits before the top padding, so headerSize includes the bar-height
            // padding; the app bar subtracts its own height again to get the scrollable distance.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppTheme.colors.topBarBackground)
                    .onSizeChanged { headerSize.value = it }
                    .padding(top = withDensity { appBarSize.value.height.toDp() }),
            ) {
                DashboardHeader()
            }

            val countdown = AppConfig.instance.countdown
            // When configured, the countdown is always placed above every structure item and
            // reports its finish through onCountdownFinished.
            if (countdown != null) {
                countdown.countdownSection { onCountdownFinished(it) }
            }

            // Top spacing unless the first section that is shown is a banner, or a countdown is shown
            val emptyBannerTypes = banners.entries.filter { it.value.banner == null }.map { it.key }
            val firstShownItem = dashboardStructure.items.firstOrNull { it.type !in emptyBannerTypes }
            if (firstShownItem?.type !in bannerKeys || AppConfig.instance.countdown != null) {
                Spacer(modifier = Modifier.height(AppSpacing.headerHeight()))
            }

            dashboardStructure.items.forEachIndexed { index, dashboardStructureItem ->
                val isFirst = index == 0 && AppConfig.instance.countdown == null
                // Each branch ends in Unit so the when is used as a statement; each type maps to
                // one state field and its section renderer.
                when (dashboardStructureItem.type) {
                    DashboardStructureType.Banner1 -> {
                        banner1SectionViewModel.bannerSection(isFirst)
                        Unit
                    }

                    DashboardStructureType.Banner2 -> {
                        banner2SectionViewModel.bannerSection(isFirst)
                        Unit
                    }

                    DashboardStructureType.Banner3 -> {
                        banner3SectionViewModel.bannerSection(isFirst)
                        Unit
                    }

                    DashboardStructureType.Banner4 -> {
                        banner4SectionViewModel.bannerSection(isFirst)
                        Unit
                    }

                    DashboardStructureType.Banner5 -> {
                        banner5SectionViewModel.bannerSection(isFirst)
                        Unit
                    }

                    DashboardStructureType.News -> {
                        newsSectionViewModel.showDashboardNews(dashboardStructureItem)
                        Unit
                    }

                    DashboardStructureType.Calendar -> {
                        calendarSectionViewModel.renderCalendarSection(dashboardStructureItem)
                        Unit
                    }

                    DashboardStructureType.PhotoAlbums -> {
                        photoAlbumSectionViewModel.renderPhotoAlbumSection(dashboardStructureItem)
                        Unit
                    }

                    DashboardStructureType.Bulletin -> {
                        bulletinItemsSectionViewModel.bulletinSection(dashboardStructureItem)
                        Unit
                    }

                    DashboardStructureType.HouseBanner -> {
                        houseBannerSectionViewModel.houseBannerSection(dashboardStructureItem)
                        Unit
                    }

                    DashboardStructureType.Birthdays -> {
                        birthdaysSectionViewModel.birthdaysSection(dashboardStructureItem)
                        Unit
                    }

                    DashboardStructureType.Map -> {
                        mapBannerSectionViewModel.mapBannerSection(dashboardStructureItem)
                        Unit
                    }

                    DashboardStructureType.Shop -> {
                        shopSectionViewModel.dashboardShopSection(dashboardStructureItem)
                        Unit
                    }

                    DashboardStructureType.Shop2 -> {
                        shop2SectionViewModel.dashboardShopSection(dashboardStructureItem)
                        Unit
                    }

                    DashboardStructureType.Career -> {
                        careerSectionViewModel.renderCareerSection(dashboardStructureItem)
                        Unit
                    }

                    DashboardStructureType.Deals -> {
                        dealsSectionViewModel.dealsSection(dashboardStructureItem)
                        Unit
                    }

                    DashboardStructureType.Poll -> {
                        pollSectionViewModel.pollSection(dashboardStructureItem)
                        Unit
                    }

                    DashboardStructureType.Suspensions -> {
                        suspensionsViewModel.suspensionsSection(dashboardStructureItem)
                        Unit
                    }

                    else -> { }
                }
            }

            // Fixed gap after the last section.
            Spacer(modifier = Modifier.height(20.dp))

            // Keeps the last section visible above the error bar
            if (hasLoadingError) {
                Spacer(modifier = Modifier.height(withDensity { errorSize.value.height.toDp() }))
            }
        }
    }
}
