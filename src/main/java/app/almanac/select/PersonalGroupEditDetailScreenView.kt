/*
 * Builds a Compose screen for entering an optional start year and end year for the item passed in,
 * drawn into the ComposeView that the base screen view class supplies. The two text fields write
 * into snapshot state on this instance. Derived integer properties parse that text, and a derived
 * check enables the bottom button only when the years form a valid range. User actions are
 * forwarded through three callback properties that the owner assigns after construction, and the
 * owner can show a dialog by setting alertHandler. The flag argument adds the remove-link row and
 * switches the button label between save and add.
 */
package app.almanac.select

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.core.AppSpacing
import app.core.DialogState
import app.compose.NavigationBackButton
import app.compose.ClearFocusIfKeyboardCloses
import app.compose.TextFieldPlaceholderBox
import app.compose.ZMAlertForHandler
import app.compose.ZMTextField
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.ZMButton
import ixvario.Ixvario
import app.util.buttonPadding
import app.util.paddingBottomImeComparedToWindow
import nl.fentevex.base.screens.base.ComposeScreenView
import app.resources.Strings
import app.theme.AppTheme
import app.theme.AppThemeForSystem

/**
 * Only the item's title is read from ixvarioItem, for the app bar.
 */
class PersonalGroupEditDetailScreenView(
    context: Context, lifecycleOwner: LifecycleOwner,
    private val ixvarioItem: Ixvario, private val flag: Boolean)
    : ComposeScreenView(context, lifecycleOwner)
{

    /**
     * Holds the full field value, including selection, so the cursor position survives
     * recomposition; because it is public snapshot state, assigning it from outside, for example
     * to prefill a year, updates the field.
     */
    var startYearTextValue by mutableStateOf(TextFieldValue(""))
    var endYearTextValue by mutableStateOf(TextFieldValue(""))
    /**
     * A dialog is drawn over the screen only while this is non-null and its isVisible is true;
     * assigning it triggers recomposition.
     */
    var alertHandler by mutableStateOf<DialogState?>(null)

    /**
     * Falls back to -1 when the text is empty or too long to fit an Int, so "" and "99999999999"
     * both give -1, which the save check rejects because it requires a positive start year.
     */
    val startYearInt by derivedStateOf { startYearTextValue.text.toIntOrNull() ?: -1 }
    val endYearInt by derivedStateOf { endYearTextValue.text.toIntOrNull() ?: -1 }

    /**
     * These default to no-ops, so taps before the owner assigns them do nothing; the content
     * lambdas read these properties at tap time, so a later reassignment takes effect without
     * rebuilding the content.
     */
    var onBackButtonClicked: () -> Unit = { }
    var onSaveClicked: () -> Unit = { }
    var removeLinkClicked: () -> Unit = { }

    init {
        // Fill the parent in both directions so the outer Column and the bottom-pinned button span
        // the whole screen.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        setupView(composeView)

        composeView.setContent {
            AppThemeForSystem {
                ClearFocusIfKeyboardCloses()

                Column(Modifier.fillMaxSize())
                {
                    AppBarAndStatusBar(title = {
                        Text(ixvarioItem.title)
                    })

                    // weight(1f) gives the scrolling form the space left after the app bar and
                    // button, keeping the button at the bottom; the IME padding comes before
                    // verticalScroll so the scroll viewport shrinks above the keyboard.
                    Column(
                        Modifier.fillMaxSize()
                            .weight(1f)
                            .background(AppTheme.colors.background)
                            .paddingBottomImeComparedToWindow()
                            .verticalScroll(rememberScrollState())
                            .padding(AppSpacing.horizontal, AppSpacing.vertical)
                    ) {

                        Text(stringResource(Strings.edit_detail_header),
                            modifier = Modifier.fillMaxWidth())

                        Spacer(modifier = Modifier.height(20.dp))

                        ZMTextField(
                            label = stringResource(Strings.start_year_label),
                            value = startYearTextValue,
                            onValueChange = {
                                if (TextUtils.isDigitsOnly(it.text)) {
                                    startYearTextValue = it
                                }
                            },
                            keyboardType = KeyboardType.Number,
                            decorationBox = { innerTextField ->
                            TextFieldPlaceholderBox(startYearTextValue.text,
                                stringResource(Strings.start_year_hint), innerTextField)
                        })

                        Spacer(modifier = Modifier.height(20.dp))

                        ZMTextField(
                            label = stringResource(Strings.end_year_label),
                            value = endYearTextValue,
                            onValueChange = {
                                if (TextUtils.isDigitsOnly(it.text)) {
                                    endYearTextValue = it
                                }
                            },
                            keyboardType = KeyboardType.Number,
                            decorationBox = { innerTextField ->
                            TextFieldPlaceholderBox(endYearTextValue.text,
                                stringResource(Strings.end_year_hint), innerTextField)
                        })

                        if (flag) {
                            Spacer(modifier = Modifier.height(20.dp))

                            // Tapping anywhere in the full-width row calls removeLinkClicked;
                            // because padding follows clickable, the tap target includes the 10dp
                            // padding.
                            Text(stringResource(Strings.remove_link),
                                modifier = Modifier.fillMaxWidth()
                                    .clickable { removeLinkClicked() }
                                    .padding(10.dp),
                                color = AppTheme.colors.accent,
                                textDecoration = TextDecoration.Underline,
                                textAlign = TextAlign.Center
                            )
                        }
                    }

                    // A filled-in start year must lie in [1800, 2100); a filled-in end year
                    // needs a valid start year and must lie between it and 2100.
                    val saveEnabled by remember {
                        // Examples: start "1995" with a blank end is enabled; a blank start with
                        // end "2000" is disabled because startYearInt is -1; start "2000" with end
                        // "1999" is disabled; "2000" to "2000" is enabled; both blank is enabled.
                        // remember keeps one derived state across recompositions, and it
                        // re-evaluates whenever either text value changes.
                        derivedStateOf {
                            (startYearTextValue.text.isBlank() || startYearInt in 1800 until 2100) &&
                                    (endYearTextValue.text.isBlank() ||
                                            (startYearInt > 0 && startYearInt <= endYearInt && endYearInt < 2100))
                        }
                    }

                    // No years are passed to the callback, so the entered values are only
                    // available through the public state properties.
                    ZMButton(
                        onClick = { onSaveClicked() },
                        modifier = Modifier.buttonPadding(),
                        enabled = saveEnabled)
                    {
                        Text(stringResource(
                            if (flag) Strings.save else Strings.add))
                    }
                }

                // The non-null assertion relies on the check just above; this sits outside the
                // Column, so the alert overlays the whole screen.
                if (alertHandler?.isVisible == true) {
                    ZMAlertForHandler(alertHandler!!)
                }
            }
        }
    }

    /**
     * Wraps the shared top bar with a back button that calls onBackButtonClicked at tap time,
     * passing the title slot through unchanged.
     */
    @Composable
    private fun AppBarAndStatusBar(
        modifier: Modifier = Modifier,
        title: @Composable () -> Unit
    ) {
        ZMTopAppBarAndStatusBar(
            modifier = modifier,
            navigationIcon = {
                NavigationBackButton(
                    onClick = { onBackButtonClicked() }
                )
            },
            title = title)
    }
}
