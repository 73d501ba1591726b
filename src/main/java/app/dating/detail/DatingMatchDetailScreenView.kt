/*
 * Shows a dating match's detail screen in Compose: a top bar with back and a two-item more menu, a
 * pull-to-refresh scrolling profile body, a footer button, a loading overlay and an optional
 * alert. The owner sets the observable properties (profile, loading, refreshing, alert), and each
 * change recomposes the content. User actions go back out through the assignable callback lambdas,
 * which do nothing until set.
 */
package app.dating.detail

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.LifecycleOwner
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import app.compose.NavigationBackButton
import app.compose.NavigationMoreMenuButton
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.AnimatedLoaderOverlay
import app.core.AppSpacing
import app.core.DialogState
import app.dating.profile.DatingProfile
import app.dating.profile.DatingProfileCoreView
import nl.fentevex.base.screens.base.ComposeScreenView
import app.R
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.paddingBottomImeComparedToWindow
import app.util.bottomButtonPadding

class DatingMatchDetailScreenView(context: Context, lifecycleOwner: LifecycleOwner) : ComposeScreenView(context, lifecycleOwner) {

    /**
     * The click lambdas below call these properties when tapped rather than capturing them, so
     * callbacks assigned after init still take effect.
     */
    var onBackButtonClicked: () -> Unit = {}
    var onGoToUserProfile: () -> Unit = {}
    var onRefreshProfile: () -> Unit = {}
    var onDatingProfileImageClicked: (String) -> Unit = {}
    var onDeleteMatchClicked: () -> Unit = {}
    var onReportMatchClicked: () -> Unit = {}

    /**
     * These are Compose state, so assigning them from outside triggers recomposition; a null
     * profile leaves the title, report label and body empty.
     */
    var datingProfile: DatingProfile? by mutableStateOf(null)
    var loadingInOverlay by mutableStateOf(false)
    var refreshing by mutableStateOf(false)
    var alertHandler: DialogState? by mutableStateOf(null)

    init {
        composeView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setupView(composeView)

        composeView.setContent {
            AppThemeForSystem {
                val scrollState = rememberScrollState()

                Column {
                    // Status bar icons switch to dark once the body is scrolled at all, because
                    // scrollState is shared with the body Column.
                    ZMTopAppBarAndStatusBar(title = { Text(datingProfile?.name ?: "") },
                        navigationIcon = { NavigationBackButton(onClick = { onBackButtonClicked() }) },
                        actions = { NavigationMoreMenuButton(items = listOf(stringResource(R.string.delete_match) to { onDeleteMatchClicked() }, stringResource(R.string.report_match, datingProfile?.name ?: "") to { onReportMatchClicked() })) },
                        statusBarIconsDark = scrollState.value > 0)

                    // The spinner follows refreshing; onRefreshProfile only notifies the owner,
                    // who must set refreshing to true and back to false.
                    SwipeRefresh(
                        state = rememberSwipeRefreshState(refreshing),
                        onRefresh = { onRefreshProfile() },
                        modifier = Modifier.weight(1f),
                        swipeEnabled = true
                    ) {
                        Column(Modifier.fillMaxSize().background(AppTheme.colors.background).paddingBottomImeComparedToWindow().verticalScroll(scrollState)) {
                            datingProfile?.let { datingProfile ->
                                DatingProfileCoreView(
                                    modifier = Modifier.padding(bottom = AppSpacing.padding()),
                                    datingProfile = datingProfile,
                                    onImageClicked = { onDatingProfileImageClicked(it) }
                                )
                            }
                        }
                    }

                    Footer()
                }

                AnimatedLoaderOverlay(loadingInOverlay)
                // The alert shows only when a handler exists and reports isVisible; the non-null
                // assertion relies on this check reading the same state.
                if (alertHandler?.isVisible == true) {
                    ZMAlertForHandler(alertHandler!!)
                }
            }
        }
    }

    @Composable
    private fun Footer() {
        // Navigation to the user's profile is left entirely to the owner's callback.
        ZMButton(onClick = { onGoToUserProfile() }, modifier = Modifier.bottomButtonPadding()) {
            Text(stringResource(R.string.go_to_user_profile))
        }
    }
}
