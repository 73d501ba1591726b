/*
 * Builds the account activation screen as Compose content hosted in a ComposeScreenView. The
 * screen collects an email address and, for alumni only, an opt-in for loading user data. The
 * view's owner sets the observable fields (loading, alertHandler, showBackButton) and assigns the
 * click lambdas. The composition set up in init reads those fields, so changing them redraws the
 * screen. The activate button is enabled only while activateEnabled holds: the email passes
 * UsernameValidator, and either the opt-in is checked or the current role is MEMBER.
 */
package app.activateaccount

import android.content.Context
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
// Aliased: inside this View subclass, android.view.View's nested AutofillType and FocusDirection
// would shadow the Compose ones.
import androidx.compose.ui.autofill.AutofillType as ComposeAutofillType
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusDirection as ComposeFocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.compose.ZMAlertForHandler
import app.compose.ZMTopAppBar
import app.compose.LabeledCheckBox
import app.compose.ClearFocusIfKeyboardCloses
import app.compose.ClickableLinkText
import app.compose.AnimatedLoaderOverlay
import app.compose.NavigationBackButton
import app.compose.ZMButton
import app.compose.ZMTextField
import app.compose.TopBarDivider
import app.compose.textFieldStyle
import app.core.DialogState
import app.core.UserRole
import app.util.autofill
import nl.fentevex.base.screens.base.ComposeScreenView
import app.R
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.android.UsernameValidator

class ActivateAccountScreenView(context: Context, lifecycleOwner: LifecycleOwner) : ComposeScreenView(context, lifecycleOwner) {
    /**
     * Read by renderTopBar; while false the top bar gets a null navigationIcon and shows no back
     * arrow.
     */
    var showBackButton by mutableStateOf(false)

    /**
     * Kept as a MutableState object, not a delegate. It holds a full TextFieldValue with
     * selection, and both typing and autofill replace it, which recomputes activateEnabled.
     */
    val emailTextValue = mutableStateOf(TextFieldValue(""))

    /**
     * Only the alumnus check box writes this, so for other roles it stays false.
     */
    var permissionToLoadUserData by mutableStateOf(false)

    /**
     * The isNotEmpty check runs first, so the validator never sees an empty string. For example, a
     * valid address with the box unchecked gives false for an ALUMNUS but true for a MEMBER.
     */
    val activateEnabled by derivedStateOf {
        emailTextValue.value.text.isNotEmpty() &&
                UsernameValidator.isValid(emailTextValue.value.text) &&
                (permissionToLoadUserData || UserRole.currentRole == UserRole.MEMBER)
    }

    /**
     * The callbacks default to no-ops, so a click before the owner assigns them does nothing.
     */
    var onBackButtonClicked: () -> Unit = {}
    var onActivateButtonClicked: () -> Unit = {}
    var onToLoginClicked: () -> Unit = {}
    var onMoreInfoClicked: () -> Unit = {}

    /**
     * Drives AnimatedLoaderOverlay, which is drawn above the form.
     */
    var loading by mutableStateOf(false)

    /**
     * A dialog is composed only while this is non-null and reports isVisible.
     */
    var alertHandler by mutableStateOf<DialogState?>(null)

    init {
        // Makes the hosted ComposeView fill its parent in both directions.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        setupView(composeView)

        composeView.setContent {
            AppThemeForSystem {
                // Remembered so the scroll position survives recomposition.
                val scrollState = rememberScrollState()
                ClearFocusIfKeyboardCloses()

                Box(modifier = Modifier
                    .fillMaxSize()
                    .background(AppTheme.colors.background)) {
                    // verticalScroll together with imePadding lets the field and button be
                    // scrolled above the soft keyboard instead of being covered by it.
                    Column(modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(scrollState)
                        .navigationBarsPadding()
                        .imePadding()) {
                        renderTopBar()
                        renderContentView()
                    }

                    // Declared after the Column inside the Box, so the overlay draws on top of the
                    // form.
                    AnimatedLoaderOverlay(loading)
                }

                // The condition is true only when alertHandler is non-null, which the following
                // line relies on.
                if (alertHandler?.isVisible == true) {
                    ZMAlertForHandler(alertHandler!!)
                }
            }
        }
    }

    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    private fun renderContentView() {
        // Shared by the keyboard Next action and the activate button.
        val focusManager = LocalFocusManager.current

        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(40.dp)) {
            Text(
                text = stringResource(R.string.activate_account_header),
                style = AppTheme.typography.body.copy(color = AppTheme.colors.textPrimary)
            )

            Spacer(Modifier.height(5.dp))

            ZMTextField(
                value = emailTextValue.value,
                onValueChange = {
                    emailTextValue.value = it
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .textFieldStyle()
                    .autofill(listOf(ComposeAutofillType.EmailAddress, ComposeAutofillType.Username)) {
                        // Autofill replaces the whole value, so the selection resets to
                        // TextFieldValue's default instead of following the filled text.
                        emailTextValue.value = TextFieldValue(it)
                    },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = {
                    focusManager.moveFocus(ComposeFocusDirection.Down)
                }),
                decorationBox = textFieldDecoration(R.drawable.ic_email)
            )

            Spacer(Modifier.height(10.dp))

            Text(
                text = stringResource(R.string.activate_account_explanation),
                modifier = Modifier.fillMaxWidth(),
                fontStyle = FontStyle.Italic,
                style = AppTheme.typography.body.copy(color = AppTheme.colors.textSecondary)
            )

            // Permission to load all user data is only applicable to alumni and is an opt-in check box
            if (UserRole.currentRole == UserRole.ALUMNUS) {
                // The extra spacing exists only when the check box is shown.
                Spacer(Modifier.height(30.dp))

                LabeledCheckBox(
                    checked = permissionToLoadUserData,
                    onCheckedChange = {
                        permissionToLoadUserData = it
                    },
                    modifier = Modifier.align(Alignment.Start)
                ) {
                    val linkFontFamily = AppTheme.typography.link.fontFamily
                    val linkColor = AppTheme.colors.link

                    // remember has no keys, so the string is built once. The link colour and font
                    // are captured at first composition and stay fixed afterwards. The moreInfo
                    // phrase is inserted into the permission sentence, then located again to style
                    // it. For example, text "Allow this, more info" with moreInfo "more info"
                    // gives start 12 and end 21.
                    val permissionText by remember {
                        val builder = AnnotatedString.Builder()
                        val moreInfo = context.getString(R.string.activate_account_more_info)
                        val text = context.getString(R.string.activate_account_permission, moreInfo)
                        val start = text.indexOf(moreInfo)
                        val end = moreInfo.length + start
                        builder.append(text)
                        builder.addStyle(
                            SpanStyle(
                                color = linkColor,
                                fontWeight = FontWeight.Bold,
                                fontFamily = linkFontFamily,
                                textDecoration = TextDecoration.Underline
                            ), start, end
                        )
                        // Marks the part of the text that opens the more info link
                        builder.addStringAnnotation("clickedLink", "true", start, end)
                        mutableStateOf(builder.toAnnotatedString())
                    }

                    // Both the clickable test and the click handler look up the "clickedLink"
                    // annotation at the tapped character offset. Only taps inside the styled
                    // phrase count.
                    ClickableLinkText(
                        text = permissionText,
                        isClickable = remember {
                            { offset: Int ->
                                permissionText.getStringAnnotations("clickedLink", offset, offset)
                                    .firstOrNull()?.item == "true"
                            }
                        },
                        onClick = { offset ->
                            if (permissionText.getStringAnnotations("clickedLink", offset, offset)
                                    .firstOrNull()?.item == "true"
                            ) {
                                // Runs only when the tap fell on the annotated range; taps
                                // elsewhere in the label do nothing here.
                                onMoreInfoClicked()
                            }
                        }
                    )
                }
            }

            Spacer(Modifier.height(30.dp))

            // Clearing focus before the callback dismisses the keyboard ahead of whatever the
            // activate handler starts.
            ZMButton(
                onClick = {
                    focusManager.clearFocus()
                    onActivateButtonClicked()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = activateEnabled
            ) {
                // Text colour and the disabled look come from ZMButton, driven by activateEnabled.
                Text(text = stringResource(R.string.activate_account_button))
            }

            Spacer(Modifier.height(10.dp))

            // Because padding comes after clickable in the modifier chain, the 5 dp padding lies
            // inside the tappable area and enlarges the touch target.
            Text(
                text = stringResource(R.string.activate_account_to_login),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .clickable { onToLoginClicked() }
                    .padding(5.dp),
                color = AppTheme.colors.textSecondary,
                textDecoration = TextDecoration.Underline,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.body
            )
        }
    }

    /**
     * Returns a decorationBox lambda that places a decorative icon, with no content description
     * and at 60% opacity, before the inner text field.
     */
    private fun textFieldDecoration(@DrawableRes leadingIcon: Int): @Composable (innerTextField: @Composable () -> Unit) -> Unit {
        return { innerTextField ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(leadingIcon),
                    contentDescription = null,
                    modifier = Modifier.alpha(0.6f)
                )

                Spacer(Modifier.width(10.dp))

                // innerTextField must be called exactly once for the editable text to appear.
                innerTextField()
            }
        }
    }

    @Composable
    private fun renderTopBar() {
        // The background is painted on this Column. The app bar itself is transparent, so the top
        // bar colour comes from here, with a divider beneath it.
        Column(modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.topBarBackground)) {
            // navigationIcon is null unless showBackButton is set, so the back button appears only
            // when the owner enables it.
            ZMTopAppBar(
                title = { Text(text = stringResource(R.string.activate_account_title)) },
                navigationIcon = if (showBackButton) {
                    { NavigationBackButton { onBackButtonClicked() } }
                } else null,
                containerColor = Color.Transparent,
                contentColor = AppTheme.colors.topBarContent
            )

            TopBarDivider()
        }
    }
}
