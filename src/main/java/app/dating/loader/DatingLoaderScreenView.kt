/*
 * Hosts a Compose UI for the dating loader, made of a top app bar, a loader overlay and an
 * optional alert. isLoading and alertHandler are backed by Compose state, so when the screen sets
 * them the content recomposes and the overlay or alert changes with no other calls.
 */
package app.dating.loader

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.LifecycleOwner
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.ZMAlertForHandler
import app.compose.AnimatedLoaderOverlay
import app.core.DialogState
import app.theme.AppThemeForSystem
import androidx.compose.ui.graphics.Color
import nl.fentevex.base.screens.base.ComposeScreenView

class DatingLoaderScreenView(context: Context, lifecycleOwner: LifecycleOwner) :
    ComposeScreenView(context, lifecycleOwner) {

    /**
     * Reading these inside setContent subscribes the composition to them, which is why the
     * properties below write through to them instead of to plain fields.
     */
    private val loadingState = mutableStateOf(false)
    private val alertHandlerState = mutableStateOf<DialogState?>(null)

    var isLoading: Boolean
        get() = loadingState.value
        set(value) { loadingState.value = value }
    var alertHandler: DialogState?
        get() = alertHandlerState.value
        set(value) { alertHandlerState.value = value }

    init {
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    ZMTopAppBarAndStatusBar()
                }
                AnimatedLoaderOverlay(isLoading, Color.Transparent)
                // No dialog is drawn when the handler is null or not visible, so setting
                // alertHandler to null removes it.
                alertHandler?.let {
                    if (it.isVisible) {
                        ZMAlertForHandler(
                            alertHandler = it,
                        )
                    }
                }
            }
        }
    }

}
