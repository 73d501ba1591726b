/*
 * Shows the user's own dating profile on a scrollable Compose screen with pull-to-refresh, a
 * floating edit button, a loader overlay and an optional alert. The host assigns the callback
 * properties and writes the state properties. Because datingProfile, isRefreshing,
 * isLoadingInOverlay and alertHandler are Compose state, assigning any of them recomposes the
 * content set in init. User actions leave the screen only through the callbacks, which do nothing
 * until the host replaces them.
 */
package app.dating.profile

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.FloatingActionButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.lifecycle.LifecycleOwner
import app.compose.NavigationBackButton
import app.compose.NavigationSettingsButton
import app.compose.ZMAlertForHandler
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.AnimatedLoaderOverlay
import app.core.AppSpacing
import app.core.DialogState
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.paddingBottomImeComparedToWindow
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import nl.fentevex.base.screens.base.ComposeScreenView

class MyDatingProfileScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    datingProfile: DatingProfile
) : ComposeScreenView(context, lifecycleOwner) {
    /**
     * Held as Compose state, so assigning a new profile redraws DatingProfileCoreView without
     * rebuilding the view.
     */
    var datingProfile by mutableStateOf(datingProfile)
    var onBackButtonClicked: () -> Unit = {}
    var onEditButtonClicked: () -> Unit = {}
    /**
     * Receives the String that the core view passes for the tapped image.
     */
    var onImageClicked: (String) -> Unit = {}
    var onRefreshProfile: () -> Unit = {}
    var onSettingsButtonClicked: () -> Unit = {}

    /**
     * Drives the SwipeRefresh indicator. Nothing in this class clears it, so the host must set it
     * back to false once onRefreshProfile has finished.
     */
    var isRefreshing by mutableStateOf(false)
    var isLoadingInOverlay by mutableStateOf(false)
    /**
     * When it is null, no dialog appears. A non-null handler shows its alert only while its
     * isVisible is true.
     */
    var alertHandler by mutableStateOf<DialogState?>(null)

    init {
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        setupView(composeView)
        // Each composable lambda calls the callback property when the event happens, so a callback
        // reassigned after init still takes effect without recomposition.
        composeView.setContent {
            AppThemeForSystem {
                val scrollState = rememberScrollState()
                Column {
                    // The status bar icons turn dark once the content scrolls by any amount. For
                    // example, a scrollState.value of 0 gives false and 1 gives true.
                    ZMTopAppBarAndStatusBar(
                        title = DatingProfileScreenComposables.iconLambda,
                        navigationIcon = {
                            NavigationBackButton(onClick = { onBackButtonClicked() })
                        },
                        actions = {
                            NavigationSettingsButton(onClick = { onSettingsButtonClicked() })
                        },
                        statusBarIconsDark = scrollState.value > 0
                    )
                    // The Box stacks the floating edit button on top of the refreshable scrolling
                    // content.
                    Box {
                        SwipeRefresh(
                            state = rememberSwipeRefreshState(isRefreshing),
                            onRefresh = { onRefreshProfile() }
                        ) {
                            Column(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(AppTheme.colors.background)
                                    .paddingBottomImeComparedToWindow()
                                    .verticalScroll(scrollState)
                            ) {
                                // If verticalPadding were 16.dp, the bottom padding would be 56 +
                                // 2 × 16 = 88.dp. That is the button's 56.dp default height plus
                                // its padding above and below.
                                DatingProfileCoreView(
                                    // keeps the end of the profile clear of the floating edit button
                                    modifier = Modifier.padding(bottom = 56.dp + 2 * AppSpacing.verticalPadding),
                                    datingProfile = this@MyDatingProfileScreenView.datingProfile,
                                    onImageClicked = { i -> this@MyDatingProfileScreenView.onImageClicked(i) })
                            }
                        }
                        FloatingActionButton(
                            onClick = { onEditButtonClicked() },
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .padding(
                                    horizontal = AppSpacing.horizontalPadding,
                                    vertical = AppSpacing.verticalPadding
                                ),
                            content = DatingProfileScreenComposables.textLambda
                        )
                    }
                }
                // Placed after the Column, so it comes later in composition order.
                // isLoadingInOverlay decides whether the loader is shown.
                AnimatedLoaderOverlay(isLoadingInOverlay)
                alertHandler?.run { if (isVisible) ZMAlertForHandler(this) }
            }
        }
    }
}
