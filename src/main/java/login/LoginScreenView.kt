/*
 * Builds a Compose login form (username, password, privacy consent, submit) and hosts it inside a
 * View-based screen whose `composeView` gets its content once, in `init`. The host drives the
 * screen by writing the Compose-state properties (`showBackButton`, `loading`, `alertHandler`, the
 * two text values and the consent flag), and each write recomposes the parts that read them. User
 * actions go back to the host through the plain `on…Clicked` lambdas, which are no-ops until
 * assigned. `formValid` is the single rule that decides whether the submit button is enabled and
 * whether the password keyboard offers Go or Done.
 */
package login

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
// Aliased: inside this View subclass, android.view.View's nested AutofillType and FocusDirection
// annotations would otherwise be found before these imports.
import androidx.compose.ui.autofill.AutofillType as ComposeAutofillType
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusDirection as ComposeFocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.compose.ClearFocusIfKeyboardCloses
import app.compose.LabeledCheckBox
import app.compose.LinkText
import app.compose.AnimatedLoaderOverlay
import app.compose.NavigationBackButton
import app.compose.TopBarDivider
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.compose.ZMTextField
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.textFieldStyle
import app.core.AppConfig
import app.core.DialogState
import app.util.android.resolveString
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.resources.IconIds
import app.resources.Strings
import app.util.autofill
import nl.fentevex.base.screens.base.ComposeScreenView

class LoginScreenView(context : Context, lifecycleOwner : LifecycleOwner) : ComposeScreenView(context, lifecycleOwner) {
    /**
     * Read only by `TopBar`; while false, no navigation icon is passed to the app bar.
     */
    var showBackButton by mutableStateOf(false)
    /**
     * Both fields are exposed as `MutableState` objects rather than delegated properties, so the
     * host can read or reset `.value`. A `TextFieldValue` also carries cursor and selection, not
     * just the text.
     */
    val usernameTextValue = mutableStateOf(TextFieldValue(""))
    val passwordTextValue = mutableStateOf(TextFieldValue(""))
    /**
     * Called during composition, so it should read only state. The default returns false, which
     * keeps submit disabled and the password IME on Done until the host assigns a real check.
     */
    var formValid : () -> Boolean = { false }

    /**
     * Each callback is invoked straight from a click or IME handler, on the UI thread, with no
     * arguments.
     */
    var onBackButtonClicked: () -> Unit = {}
    var onNeedHelpActionClicked: () -> Unit = {}
    var onForgotPasswordClicked: () -> Unit = {}
    var onLoginButtonClicked: () -> Unit = {}
    var onPrivacyStatementClicked: () -> Unit = {}
    var onActivateAccountClicked: () -> Unit = {}

    /**
     * While true, `AnimatedLoaderOverlay` is drawn above the form.
     */
    var loading by mutableStateOf(false)
    var agreedToPrivacyStatement by mutableStateOf(false)
    /**
     * A dialog is composed only when this is non-null and its `isVisible` is true; setting it to
     * null or hiding it removes the dialog on the next recomposition.
     */
    var alertHandler by mutableStateOf<DialogState?>(null)


    init {
        // Fills the parent in both dimensions so the background and the scrollable column can
        // cover the whole screen.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                val scrollState = rememberScrollState()
                ClearFocusIfKeyboardCloses()
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(AppTheme.colors.background)
                ) {
                    // `navigationBarsPadding` and `imePadding` come after `verticalScroll`, so the
                    // inset padding is added to the scrolled content rather than to the viewport.
                    // When the keyboard opens, the lower fields can still be scrolled into view.
                    Column(
                        Modifier
                            .fillMaxSize()
                            .verticalScroll(scrollState)
                            .navigationBarsPadding()
                            .imePadding()
                    ) {
                        TopBar()
                        ContentView()
                    }
                    // Declared after the `Column` in the same `Box`, so it draws on top of the
                    // form.
                    AnimatedLoaderOverlay(loading)
                }
                if (alertHandler?.isVisible == true) {
                    // The non-null check is in the `if` condition, and the `!!` reads the same
                    // state value within this composition.
                    ZMAlertForHandler(alertHandler!!)
                }
            }
        }
    }


    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    private fun ContentView() {
        // Used by the keyboard actions and the submit button to move focus to the next field or
        // clear it, which closes the keyboard.
        val focusManager = LocalFocusManager.current
        Column(
            Modifier
                .fillMaxWidth()
                .padding(40.dp)
        ) {
            val labelStyle = AppTheme.typography.body.copy(color = AppTheme.colors.primaryText)
            Text(
                text = stringResource(Strings.usernameLabel),
                style = labelStyle
            )

            Spacer(modifier = Modifier.height(5.dp))
            ZMTextField(
                value = usernameTextValue.value,
                onValueChange = {
                    usernameTextValue.value = it
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .textFieldStyle()
                    .autofill(listOf(ComposeAutofillType.EmailAddress, ComposeAutofillType.Username)) {
                        usernameTextValue.value = TextFieldValue(it)
                    },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(
                    onNext = { focusManager.moveFocus(ComposeFocusDirection.Down) }
                ),
                decorationBox = textFieldDecoration(IconIds.username)
            )

            Spacer(modifier = Modifier.height(25.dp))
            Text(
                text = stringResource(Strings.passwordLabel),
                style = labelStyle
            )

            Spacer(modifier = Modifier.height(5.dp))
            ZMTextField(
                value = passwordTextValue.value,
                onValueChange = {
                    passwordTextValue.value = it
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .textFieldStyle()
                    .autofill(listOf(ComposeAutofillType.Password)) {
                        // Same replacement as the username autofill, so a filled password also
                        // puts the cursor at position 0.
                        passwordTextValue.value = TextFieldValue(it)
                    },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = if (formValid()) ImeAction.Go else ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = { focusManager.clearFocus() },
                    onGo = {
                        focusManager.clearFocus()
                        onLoginButtonClicked()
                    }
                ),
                visualTransformation = PasswordVisualTransformation(),
                decorationBox = textFieldDecoration(IconIds.password)
            )
            Spacer(modifier = Modifier.height(5.dp))
            // `clickable` comes before the paddings, so the padded area is part of the touch
            // target.
            Text(
                text = stringResource(Strings.forgotPassword),
                modifier = Modifier
                    .align(Alignment.End)
                    .clickable { onForgotPasswordClicked() }
                    .padding(vertical = 5.dp)
                    .padding(start = 5.dp),
                color = AppTheme.colors.primaryText,
                textDecoration = TextDecoration.Underline,
                textAlign = TextAlign.End,
                style = AppTheme.typography.body
            )
            Spacer(modifier = Modifier.height(29.dp))
            PrivacyCheckbox()
            // Re-evaluated only when one of the inputs changes
            val submitEnabled = remember(
                usernameTextValue.value.text,
                passwordTextValue.value.text,
                agreedToPrivacyStatement
            ) {
                formValid()
            }
            Spacer(modifier = Modifier.height(30.dp))
            // Focus is cleared first, so the keyboard closes before the host starts the login.
            ZMButton(
                onClick = {
                    focusManager.clearFocus()
                    onLoginButtonClicked()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = submitEnabled
            ) {
                Text(text = stringResource(Strings.login))
            }

            // The config flag is read during composition. The activation link appears only while
            // the flag is true.
            if (AppConfig.partSettings.isAccountActivationEnabled) {
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = stringResource(Strings.activateAccount),
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .clickable { onActivateAccountClicked() }
                        .padding(5.dp),
                    color = AppTheme.colors.primaryText,
                    textDecoration = TextDecoration.Underline,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.body
                )
            }
            // Drawn last inside the padded column, below the login button and optional activation
            // link.
            BelowLoginContent()
        }
    }

    @Composable
    open fun BelowLoginContent() {

    }

    /**
     * Builds the `decorationBox` for a text field: a decorative icon at 60% opacity, a 10dp gap,
     * then the field itself. `contentDescription = null` keeps the icon out of accessibility
     * announcements.
     */
    private fun textFieldDecoration(iconId : Int): @Composable (@Composable () -> Unit) -> Unit =
        { innerTextField ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(iconId),
                    contentDescription = null,
                    modifier = Modifier.alpha(0.6f)
                )
                Spacer(modifier = Modifier.width(10.dp))
                innerTextField()
            }
        }

    @Composable
    open fun ColumnScope.PrivacyCheckbox() {
        // Toggling writes `agreedToPrivacyStatement`, which is one of the `remember` keys behind
        // `submitEnabled`, so the button state is recomputed.
        LabeledCheckBox(
            checked = agreedToPrivacyStatement,
            onCheckedChange = { agreedToPrivacyStatement = it },
            modifier = Modifier.align(Alignment.Start)
        )
        {
            // Resolved once and kept for this composition. The same string is inserted into the
            // agreement sentence and passed to `LinkText` as the link part, so the two must match
            // for the link to be found.
            val privacyStatement = remember { context.resolveString(Strings.privacyStatementLink) }
            LinkText(
                stringResource(Strings.privacyStatementAgreement, privacyStatement),
                privacyStatement
            ) {
                onPrivacyStatementClicked()
            }
        }
    }

    @Composable
    private fun TopBar() {
        Column(
            Modifier
                .fillMaxWidth()
                .background(AppTheme.colors.topBar)
        ) {
            // The bar's container is transparent so the enclosing `Column`'s `topBar` background
            // shows behind it and the status bar.
            ZMTopAppBarAndStatusBar(
                title = {
                    Text(text = stringResource(Strings.login))
                },
                containerColor = Color.Transparent,
                contentColor = AppTheme.colors.onTopBar,
                navigationIcon = if (showBackButton) {
                    { NavigationBackButton(onClick = { onBackButtonClicked() }) }
                } else {
                    // With no back button, `null` tells the app bar to draw no navigation icon at
                    // all.
                    null
                },
                darkIcons = AppTheme.colors.isLight,
                actions = {
                    IconButton(onClick = { onNeedHelpActionClicked() }) {
                        // The help icon has no content description, so the button is announced
                        // without a label.
                        Icon(painter = painterResource(IconIds.help), contentDescription = null)
                    }
                },
                statusBarIconsDark = false
            )
            // Sits inside the coloured column, directly under the app bar.
            TopBarDivider()
        }
    }
}
