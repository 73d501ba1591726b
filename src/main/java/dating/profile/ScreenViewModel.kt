/*
 * Draws a dating settings screen in Compose inside a view-based screen: a top bar with a back
 * button, a pause switch, a delete button, a loading overlay and an optional alert. The owning
 * screen sets the three callbacks and writes the snapshot-state fields. The view only reads that
 * state and reports taps, so the screen must write each change back for it to show.
 */
package dating.profile

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.LifecycleOwner
import app.compose.AnimatedLoaderOverlay
import app.compose.NavigationBackButton
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.compose.ZMSwitch
import app.compose.ZMTopAppBarAndStatusBar
import app.core.AppSpacing
import app.core.DialogState
import app.resources.Strings
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import nl.fentevex.base.screens.base.ComposeScreenView

/**
 * The dating settings: a switch that pauses the own dating profile and a button that deletes it.
 * The screen sets the state and handles the callbacks.
 */
class ScreenViewModel(context: Context, lifecycleOwner: LifecycleOwner) :
    ComposeScreenView(context, lifecycleOwner) {

    /**
     * No-op defaults, so a tap that comes before the screen assigns a callback does nothing.
     */
    var onBackButtonClicked: () -> Unit = {}
    var setDatingPaused: (Boolean) -> Unit = {}
    var onDeleteButtonClicked: () -> Unit = {}

    /**
     * Snapshot state, so assigning any of these from the screen recomposes the content.
     */
    var isDatingPaused by mutableStateOf(false)
    var isLoadingInOverlay by mutableStateOf(false)
    var alertHandler by mutableStateOf<DialogState?>(null)

    init {
        // MATCH_PARENT in both directions makes the compose view fill its parent. The layout
        // params and setupView are applied before setContent.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                Column(Modifier.fillMaxSize().background(AppTheme.colors.background)) {
                    ZMTopAppBarAndStatusBar(
                        title = DatingSettingsComposables.settingsContent,
                        navigationIcon = { NavigationBackButton(onClick = { onBackButtonClicked() }) }
                    )
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = AppSpacing.screenHorizontal, vertical = AppSpacing.screenVertical),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(Strings.dating_paused),
                            modifier = Modifier.weight(1f),
                            style = AppTheme.typography.body
                        )
                        // The switch shows isDatingPaused and only reports the new value. Until
                        // the screen writes isDatingPaused, the switch stays in its old position.
                        ZMSwitch(
                            checked = isDatingPaused,
                            onCheckedChange = { setDatingPaused(it) }
                        )
                    }
                    ZMButton(
                        onClick = { onDeleteButtonClicked() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = AppSpacing.screenHorizontal)
                    ) {
                        Text(stringResource(Strings.deleteProfileTitle))
                    }
                }
                // The overlay takes isLoadingInOverlay and is placed after the column within the
                // theme.
                AnimatedLoaderOverlay(isLoadingInOverlay)
                // An alert is drawn only when a handler is set and its isVisible is true. Setting
                // alertHandler to null removes it.
                alertHandler?.let { if (it.isVisible) ZMAlertForHandler(it) }
            }
        }
    }
}
