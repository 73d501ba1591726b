/*
 * Compose-backed view for the login-selection screen. It fills its parent with a themed,
 * scrollable column that holds a transparent top bar, spacing and two selection cards, one for
 * members and one for alumni. The screen assigns the click callbacks and image URLs from outside.
 * Each URL property writes a Compose mutable state, so changing it recomposes the card that reads
 * it. Callbacks start as no-ops and URLs start empty.
 */
package app.login.selection

import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.R
import app.compose.ClearFocusIfKeyboardCloses
import app.compose.ZMTopAppBar
import app.core.AppConfig
import nl.fentevex.base.screens.base.ComposeScreenView
import app.theme.AppTheme
import app.theme.AppThemeForSystem

class LoginSelectionView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
) : ComposeScreenView(context, lifecycleOwner) {

    /**
     * Read inside each card's click lambda only when a click happens, so assigning it after
     * setContent still takes effect.
     */
    var onMemberLoginClicked: () -> Unit = {}
    var onAlumnusLoginClicked: () -> Unit = {}
    private val memberImageUrlState: MutableState<String> = mutableStateOf("")
    /**
     * Plain string property over the state, so non-Compose callers can set the URL without
     * handling MutableState.
     */
    var memberImageUrl: String
        get() = memberImageUrlState.value
        set(value) {
            memberImageUrlState.value = value
        }
    private val alumnusImageUrlState = mutableStateOf("")
    var alumnusImageUrl: String
        get() = alumnusImageUrlState.value
        set(value) {
            alumnusImageUrlState.value = value
        }

    init {
        // Makes the compose view match its parent in both width and height, using margin-capable
        // layout params.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, MATCH_PARENT)
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                val scrollState = rememberScrollState()
                ClearFocusIfKeyboardCloses()
                // The background is drawn on the outer box, so it also covers the area behind the
                // system bars that the inner column pads away.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(AppTheme.colors.background)
                ) {
                    // The bar paddings come after verticalScroll, so they are applied inside the
                    // scrolled content rather than to the scroll viewport.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(scrollState)
                            .statusBarsPadding()
                            .navigationBarsPadding()
                    ) {
                        ZMTopAppBar(
                            containerColor = Color.Transparent,
                            contentColor = AppTheme.colors.onBackground
                        )
                        LoginSelectionScreenSpacer()
                        Spacer(modifier = Modifier.height(50.dp))
                        Column(
                            verticalArrangement = Arrangement.spacedBy(20.dp),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp)
                        ) {
                            // memberImageUrl is read here during composition, so setting it later
                            // recomposes this card. Its placeholder comes from the members theme.
                            LoginSelectionCard(
                                stringResource(R.string.login_selection_member_title),
                                stringResource(R.string.login_selection_member_subtitle),
                                memberImageUrl,
                                AppConfig.membersTheme.images.placeholder,
                                { onMemberLoginClicked() }
                            )

                            // Unlike the member card, this card takes its placeholder from
                            // AppConfig.theme rather than membersTheme.
                            LoginSelectionCard(
                                stringResource(R.string.login_selection_alumnus_title),
                                stringResource(R.string.login_selection_alumnus_subtitle),
                                alumnusImageUrl,
                                AppConfig.theme.images.placeholder,
                                { onAlumnusLoginClicked() }
                            )
                        }
                    }
                }

            }
        }
    }

}
