/*
 * Hosts a Compose form screen inside a view-based screen: a top bar with a back button, a
 * scrolling form body, a submit button pinned below it, and a loader, image picker sheet and
 * alerts drawn over them. Outside code writes the observable properties (visibility, loading,
 * button text, title, alert), and composition reads them, so each write redraws the screen. The
 * FieldState supplies the fields, the validity check and a busy flag. The two callback properties
 * are read at click time, so they can be reassigned at any point.
 */
package form

import android.content.Context
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.LifecycleOwner
import app.compose.ClearFocusIfKeyboardCloses
import app.compose.NavigationBackButton
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.compose.AnimatedLoaderOverlay
import app.core.AppSpacing
import app.core.DialogState
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.bottomButtonPadding
import app.util.paddingBottomImeComparedToWindow
import nl.fentevex.base.screens.base.ComposeScreenView

class FormScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    defaultNavigationTitle: String,
    private val formHandler: FieldState
) : ComposeScreenView(context, lifecycleOwner) {

    /**
     * Drives both the form body and the submit button. Because it starts false, only the top bar
     * shows until it is set.
     */
    var isContentVisible by mutableStateOf(false)
    var isLoading by mutableStateOf(false)
    var submitButtonText by mutableStateOf("")
    /**
     * Tracks formHandler.valid through derivedStateOf, so the submit button's enabled flag follows
     * it on recomposition.
     */
    val submitEnabled by derivedStateOf { formHandler.valid }

    var scrollState = ScrollState(initial = 0)
    var alertHandler by mutableStateOf<DialogState?>(null)
    /**
     * Both callbacks default to no-ops. The clicks invoke the current lambda, so assigning one
     * later still takes effect.
     */
    var onBackButtonClicked: () -> Unit = {}
    var onSubmitButtonClicked: () -> Unit = {}
    var navigationTitle by mutableStateOf(defaultNavigationTitle)

    init {
        composeView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setupView(composeView)

        composeView.setContent {
            AppThemeForSystem {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // This runs on each recomposition of the column, but rememberScrollState
                    // returns the same instance every time, so the field keeps pointing at the
                    // state that scrolls the body.
                    scrollState = rememberScrollState()
                    renderAppBarAndStatusBar(title = { Text(navigationTitle) }, scrollState = scrollState)

                    // weight(1f, false) caps the body at the remaining height without forcing it
                    // to fill, which keeps the button below visible.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1f, false)
                            .background(AppTheme.colors.background)
                            .paddingBottomImeComparedToWindow()
                            .verticalScroll(scrollState),
                    ) {

                        AnimatedVisibility(isContentVisible, enter = fadeIn(), exit = fadeOut()) {
                            renderFormView()
                        }
                    }

                    // The button sits outside the scrolling column, so it stays at the bottom
                    // while the fields scroll.
                    AnimatedVisibility(isContentVisible, enter = fadeIn(), exit = fadeOut()) {
                        // Button
                        ZMButton(
                            onClick = { onSubmitButtonClicked() },
                            modifier = Modifier.bottomButtonPadding(),
                            enabled = submitEnabled,
                        ) { Text(submitButtonText) }
                    }
                }

                // These are placed after the column inside the theme, so they draw on top of the
                // form.
                ClearFocusIfKeyboardCloses()
                FormFieldsView.FormFieldImagePickerBottomSheet(formHandler)

                // remember keeps one derived state across recompositions. The loader shows if
                // either flag is true, e.g. isLoading false and busy true gives visible.
                val beingLoaded by remember { derivedStateOf { isLoading || formHandler.busy } }
                AnimatedLoaderOverlay(visible = beingLoaded)
                // Alert
                alertHandler?.takeIf { it.isVisible }?.let { ZMAlertForHandler(it) }
                // The handler's own alert is drawn last, above the screen's alert.
                FormFieldsView.FormFieldAlert(formHandler)
            }
        }
    }

    @Composable
    private fun renderAppBarAndStatusBar(
        modifier: Modifier = Modifier,
        title: @Composable () -> Unit,
        scrollState: ScrollState,
    ) {
        ZMTopAppBarAndStatusBar(
            modifier = modifier,
            title = title,
            navigationIcon = { NavigationBackButton { onBackButtonClicked() } },
        )
    }

    @Composable
    private fun renderFormView(modifier: Modifier = Modifier) {
        // Fields get horizontal and vertical padding, and the spacer below adds one more vertical
        // gap after the last field.
        FormFieldsView.FormFields(
            modifier
                .fillMaxWidth()
                .background(AppTheme.colors.background)
                .padding(horizontal = AppSpacing.horizontal, vertical = AppSpacing.vertical),
            formHandler
        )
        Spacer(Modifier.height(AppSpacing.vertical))
    }
}
