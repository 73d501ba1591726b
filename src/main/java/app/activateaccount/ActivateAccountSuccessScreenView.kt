/*
 * Builds the Compose page shown after a successful activation: a top bar on the primary colour, a
 * title text, a 50 dp gap and a full-width button. The content is set once in init. The button
 * does nothing itself and calls onLoginButtonClicked, which the owning screen assigns. The button
 * lambda reads that property at click time, so a later assignment takes effect without rebuilding
 * the content.
 */
package app.activateaccount

import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.compose.ZMButton
import app.compose.ClearFocusIfKeyboardCloses
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.TopBarDivider
import app.resources.Strings
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import nl.fentevex.base.screens.base.ComposeScreenView

class ActivateAccountSuccessScreenView constructor(
    context: Context,
    lifecycleOwner: LifecycleOwner,
) : ComposeScreenView(context, lifecycleOwner) {

    /**
     * Defaults to doing nothing until the screen assigns it.
     */
    var onLoginButtonClicked: () -> Unit = { }

    init {
        // Makes the compose view fill its parent in both directions.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, MATCH_PARENT)

        setupView(composeView)

        composeView.setContent {
            AppThemeForSystem {
                // Remembered so the scroll position survives recomposition.
                val scrollState = rememberScrollState()
                ClearFocusIfKeyboardCloses()
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = AppTheme.colors.background)
                ) {
                    // The insets padding comes after verticalScroll, so it applies inside the
                    // scrolled content. The button can then be scrolled clear of the navigation
                    // bar and the keyboard.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(scrollState)
                            .navigationBarsPadding()
                            .imePadding()
                    ) {
                        TopBar()
                        ContentView()
                    }
                }
            }
        }
    }

    @Composable
    private fun TopBar() {
        // The primary background sits behind both the transparent app bar and the divider, so the
        // whole bar and status-bar area share one colour. Light status-bar icons are requested to
        // contrast with it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = AppTheme.colors.primary)
        ) {
            ZMTopAppBarAndStatusBar(
                title = ActivateAccountSuccessSingletons.successTitleContent,
                navigationIcon = null,
                containerColor = Color.Transparent,
                contentColor = AppTheme.colors.onPrimary,
                statusBarIconsDark = false,
            )
            TopBarDivider()
        }
    }

    @Composable
    private fun ContentView() {
        val focusManager = LocalFocusManager.current
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(40.dp)
        ) {
            Text(
                text = stringResource(Strings.ACCOUNT_ACTIVATED),
                modifier = Modifier.fillMaxWidth(),
                style = AppTheme.typography.title
            )
            Spacer(modifier = Modifier.requiredHeight(height = 50.dp))
            // Wrapping the call in a lambda means the property's current value is used when the
            // button is clicked.
            ZMButton(
                onClick = { onLoginButtonClicked() },
                modifier = Modifier.fillMaxWidth(),
                content = ActivateAccountSuccessSingletons.successButtonContent
            )
        }
    }

}
