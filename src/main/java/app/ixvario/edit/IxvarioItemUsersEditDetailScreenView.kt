/*
 * Builds a Compose screen for editing one user's link to an ixvario item: start and end year, role
 * text, and a group admin flag. Each editable value lives in a Compose state field that starts
 * from the EditIxvarioItemUser passed in. The content set up in init reads and writes those
 * fields, and a derived check decides whether the save button is enabled. User actions go out
 * through callback properties that are looked up only at click time. The caller drives the loading
 * overlay and alerts by assigning isLoadingOverlay and alertHandler.
 */
package app.ixvario.edit

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.almanac.EditIxvarioItemUser
import ixvario.Ixvario
import app.core.AppConfig
import app.core.AppSpacing
import app.core.DialogState
import app.compose.ZMTextField
import app.compose.ClearFocusIfKeyboardCloses
import app.compose.LabeledCheckBox
import app.compose.AnimatedLoaderOverlay
import app.compose.NavigationBackButton
import app.compose.TextFieldPlaceholderBox
import app.compose.ZMTopAppBarAndStatusBarWithPartShadow
import app.compose.UserHeaderCard
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.resources.Strings
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.bottomButtonPadding
import app.util.paddingBottomImeComparedToWindow
import nl.fentevex.base.screens.base.ComposeScreenView

/**
 * Edit screen for one user's link to an ixvario item. The caller assigns the callbacks and reads
 * the field state back when saving.
 */
class IxvarioItemUsersEditDetailScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    private val ixvarioItem: Ixvario,
    private val editIxvarioItemUser: EditIxvarioItemUser
) : ComposeScreenView(context, lifecycleOwner) {

    // Years of 0 or less are shown as an empty field
    var startYearTextValue by mutableStateOf(TextFieldValue(editIxvarioItemUser.startYear.let { if (it > 0) it.toString() else "" }))
    /**
     * Converts the text to a number on each read of changed state. Text that is empty or does not
     * fit in an Int gives -1: "" gives -1, "1999" gives 1999, and "99999999999" gives -1. The save
     * check relies on -1 to fail its range tests.
     */
    val startYearInt: Int by derivedStateOf { startYearTextValue.text.toIntOrNull() ?: -1 }
    var endYearTextValue by mutableStateOf(TextFieldValue(editIxvarioItemUser.endYear.let { if (it > 0) it.toString() else "" }))
    /**
     * Follows the same rule as startYearInt. The save check compares this value against
     * startYearInt.
     */
    val endYearInt: Int by derivedStateOf { endYearTextValue.text.toIntOrNull() ?: -1 }
    /**
     * The role is not filtered, so any text the user types is kept as is.
     */
    var roleTextValue by mutableStateOf(TextFieldValue(editIxvarioItemUser.role))
    /**
     * Starts from the model's flag. The checkbox can change it only when canEditGroupAdmin is
     * true.
     */
    var isGroupAdmin by mutableStateOf(editIxvarioItemUser.isGroupAdmin)
    /**
     * Only drives AnimatedLoaderOverlay. Nothing in this view sets it back, so the caller must
     * clear it.
     */
    var isLoadingOverlay by mutableStateOf(false)
    /**
     * An alert is drawn only while this is non-null and its isVisible is true. Setting it to null
     * or hiding it removes the alert.
     */
    var alertHandler by mutableStateOf<DialogState?>(null)

    /*
     * Callbacks
     */
    var onBackButtonClicked: () -> Unit = {}
    /**
     * The save button calls this through a lambda, and only while saveEnabled is true. Assigning
     * it after construction still takes effect.
     */
    var onSaveClicked: () -> Unit = {}
    /**
     * Called from the centred "remove link" text, which is shown only for linked, removable users.
     */
    var removeLinkClicked: () -> Unit = {}

    /**
     * The layout params make the compose view fill its parent. All content is set once here, and
     * later changes reach the UI only through the state fields above.
     */
    init {
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                ClearFocusIfKeyboardCloses()

                /*
                 * Screen
                 */
                Box(Modifier.fillMaxSize()) {
                    Column(Modifier.fillMaxSize()) {
                        // One scroll state is shared by the content's verticalScroll and the app
                        // bar, so the bar can show its shadow once the content scrolls.
                        val scrollState = rememberScrollState()

                        /*
                         * App bar with back button
                         */
                        AppBarAndStatusBar(scrollState = scrollState) {
                            Text(text = ixvarioItem.title)
                        }

                        /*
                         * Scrollable content
                         */
                        Column(
                            Modifier.fillMaxSize()
                                .weight(1f)
                                .background(AppTheme.colors.background)
                                .paddingBottomImeComparedToWindow()
                                .verticalScroll(scrollState)
                        ) {
                            // These values come straight from the model and are not state, so they
                            // do not change while the screen is open.
                            UserHeaderCard(
                                editIxvarioItemUser.imageUrl,
                                editIxvarioItemUser.fullName,
                                editIxvarioItemUser.subtitle
                            )
                            Column(
                                Modifier.fillMaxWidth()
                                    .padding(horizontal = AppSpacing.horizontal, vertical = AppSpacing.vertical)
                            ) {
                                /*
                                 * Start and end year
                                 */
                                if (AppConfig.partSettings.yearsEnabled) {
                                    // The year fields are only composed when yearsEnabled is true.
                                    // Their state still starts from the model and still feeds the
                                    // save check when they are hidden.
                                    Text(text = stringResource(Strings.yearsTitle), modifier = Modifier.fillMaxWidth())
                                    Spacer(Modifier.height(20.dp))
                                    // An edit is rejected unless every character is a digit, so
                                    // "19a5" keeps the previous text. An empty string passes
                                    // isDigitsOnly, so the field can be cleared.
                                    ZMTextField(
                                        label = stringResource(Strings.startYearLabel),
                                        value = startYearTextValue,
                                        onValueChange = { if (TextUtils.isDigitsOnly(it.text)) startYearTextValue = it },
                                        keyboardType = KeyboardType.Number,
                                        decorationBox = { innerTextField ->
                                            TextFieldPlaceholderBox(
                                                startYearTextValue.text,
                                                stringResource(Strings.startYearPlaceholder),
                                                innerTextField
                                            )
                                        }
                                    )
                                    Spacer(Modifier.height(20.dp))
                                    // Uses the same digit-only filter as the start year field.
                                    ZMTextField(
                                        label = stringResource(Strings.endYearLabel),
                                        value = endYearTextValue,
                                        onValueChange = { if (TextUtils.isDigitsOnly(it.text)) endYearTextValue = it },
                                        keyboardType = KeyboardType.Number,
                                        decorationBox = { innerTextField ->
                                            TextFieldPlaceholderBox(
                                                endYearTextValue.text,
                                                stringResource(Strings.endYearPlaceholder),
                                                innerTextField
                                            )
                                        }
                                    )
                                    Spacer(Modifier.height(20.dp))
                                }

                                /*
                                 * Role
                                 */
                                ZMTextField(
                                    label = stringResource(Strings.roleLabel),
                                    value = roleTextValue,
                                    onValueChange = { roleTextValue = it },
                                    keyboardType = KeyboardType.Text,
                                    decorationBox = { innerTextField ->
                                        TextFieldPlaceholderBox(
                                            roleTextValue.text,
                                            stringResource(Strings.rolePlaceholder),
                                            innerTextField
                                        )
                                    }
                                )
                                Spacer(Modifier.height(20.dp))

                                /*
                                 * Is group admin
                                 */
                                val enabled = editIxvarioItemUser.canEditGroupAdmin
                                // When editing is not allowed, null is passed instead of a setter
                                // and the box is drawn at half alpha, so isGroupAdmin keeps its
                                // initial value.
                                LabeledCheckBox(
                                    checked = isGroupAdmin,
                                    onCheckedChange = if (enabled) ({ value: Boolean -> isGroupAdmin = value }) else null,
                                    modifier = Modifier.alpha(if (enabled) 1.0f else 0.5f),
                                    labelContent = { Text(text = stringResource(Strings.groupAdmin)) }
                                )
                                // Below the disabled checkbox, text tells the user that the admin
                                // flag cannot be edited.
                                if (!editIxvarioItemUser.canEditGroupAdmin) {
                                    Spacer(Modifier.height(12.dp))
                                    Text(text = stringResource(Strings.groupAdminNotEditable))
                                }

                                /*
                                 * Remove link
                                 */
                                if (editIxvarioItemUser.isLinked && editIxvarioItemUser.isRemovable) {
                                    // The link is shown only when the user is both linked and
                                    // removable. Because clickable comes before padding, the 10 dp
                                    // padding is part of the clickable area.
                                    Spacer(Modifier.height(40.dp))
                                    Text(
                                        text = stringResource(Strings.removeLink),
                                        modifier = Modifier.fillMaxWidth()
                                            .clickable { removeLinkClicked() }
                                            .padding(10.dp),
                                        color = AppTheme.colors.linkText,
                                        textDecoration = TextDecoration.Underline,
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }
                        }

                        /*
                         * Save button
                         */
                        val saveEnabled by remember {
                            // remember has no keys, yet the value stays current because
                            // derivedStateOf tracks the state it reads. A blank start year is
                            // allowed; otherwise it must be from 1800 to 2099. A blank end year is
                            // allowed; otherwise there must be a start year, and the end must lie
                            // between the start year and 2099. For example, 1990 and 1990 passes,
                            // 1990 and 1985 fails, "" and 2000 fails because startYearInt is -1,
                            // and 2100 with "" fails because until excludes 2100.
                            derivedStateOf {
                                (startYearTextValue.text.isBlank() || startYearInt in 1800 until 2100) &&
                                    (endYearTextValue.text.isBlank() ||
                                        (startYearInt > 0 && endYearInt in startYearInt until 2100))
                            }
                        }
                        // Being disabled only blocks the click. The field values are read by the
                        // caller, not passed through onSaveClicked.
                        ZMButton(
                            onClick = { onSaveClicked() },
                            modifier = Modifier.bottomButtonPadding(),
                            enabled = saveEnabled
                        ) {
                            // A linked user gets the save label, and an unlinked one gets the add
                            // label.
                            Text(text = stringResource(if (editIxvarioItemUser.isLinked) Strings.buttonSave else Strings.buttonAdd))
                        }
                    }

                    /*
                     * Overlays
                     */
                    AnimatedLoaderOverlay(isLoadingOverlay)
                }
                // This is drawn after the Box inside the theme, so the alert is composed after the
                // screen and its loader.
                if (alertHandler?.isVisible == true) {
                    ZMAlertForHandler(alertHandler!!)
                }
            }
        }
    }

    /**
     * Builds the top bar with a back button that calls onBackButtonClicked when clicked. Its
     * shadow is hidden at the top of the content and fully shown once scrollState.value is above
     * 0, even by one pixel. The derived boolean makes this recompose only when the flag flips, not
     * on every scroll pixel.
     */
    @Composable
    private fun AppBarAndStatusBar(modifier: Modifier = Modifier, scrollState: ScrollState, content: @Composable () -> Unit) {
        val hasScrolled by remember { derivedStateOf { scrollState.value > 0 } }
        ZMTopAppBarAndStatusBarWithPartShadow(
            modifier = modifier,
            title = content,
            navigationIcon = {
                NavigationBackButton { onBackButtonClicked() }
            },
            containerColor = AppTheme.colors.surface,
            shadowAlpha = if (hasScrolled) 1f else 0f
        )
    }
}
