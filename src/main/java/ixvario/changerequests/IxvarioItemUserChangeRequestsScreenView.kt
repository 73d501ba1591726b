/*
 * Hosts a Compose screen inside a view-based screen view. The init block sizes the compose view to
 * fill its parent and sets content with a top bar and a list, a busy overlay, and an optional
 * alert. The alert lives in Compose state, so assigning alertHandler redraws the screen. The back
 * action is a replaceable lambda that the top bar calls when tapped.
 */
package ixvario.changerequests

import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.LifecycleOwner
import app.compose.NavigationBackButton
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.ZMAlertForHandler
import app.compose.AnimatedLoaderOverlay
import app.core.DialogState
import app.theme.AppThemeForSystem
import nl.fentevex.base.screens.base.ComposeScreenView

class IxvarioItemUserChangeRequestsScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    val viewModel: IxvarioListPresenter

) : ComposeScreenView(context, lifecycleOwner) {

    /**
     * Reads of this state inside setContent subscribe to it, so any assignment through
     * alertHandler triggers recomposition; null means no alert is shown.
     */
    private val alertHandlerState: MutableState<DialogState?> = mutableStateOf(null)
    var alertHandler: DialogState?
        get() = alertHandlerState.value
        set(state) {
            alertHandlerState.value = state
        }

    /**
     * Does nothing until a caller assigns it; it is read at click time, so reassigning it later
     * still takes effect.
     */
    var onBackButtonClicked: () -> Unit = {}

    init {
        composeView.layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, MATCH_PARENT)
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    Content()
                    // Emitted after Content inside the Box, so the overlay stacks above the top
                    // bar and list.
                    AnimatedLoaderOverlay(viewModel.isBusy)
                }

                // Emitted last inside the theme, so it comes after the Box; a null handler or one
                // with isVisible false renders nothing.
                alertHandler?.let {
                    if (it.isVisible) ZMAlertForHandler(it)
                }
            }
        }
    }

    @Composable
    fun Content() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The title comes from the shared lambda in ScreenComposableSingletons, so it is not
            // rebuilt on each recomposition.
            ZMTopAppBarAndStatusBar(
                title = ScreenComposableSingletons.lambda1,
                navigationIcon = {
                    NavigationBackButton() { onBackButtonClicked() }
                })

            // The Column places children in order without weights, so fillMaxSize here takes only
            // the height left below the top bar.
            ListView(
                modifier = Modifier.fillMaxSize(), viewModel = viewModel
            )

        }
    }

}
