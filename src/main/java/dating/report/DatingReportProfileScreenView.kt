/*
 * Builds a Compose screen for reporting a profile: a top bar titled with the profile name, a
 * scrollable form with optional instructions, a required reason field and an optional image
 * picker, and a submit button below the form. The typed reason, the picked images, the loading
 * overlay flag and the alert live in Compose mutable state, so the owner can read the input on
 * submit or set loading and alerts from outside, and each change recomposes the screen. Back
 * navigation and submission go only through the two callback properties the owner assigns. Photo
 * picking is delegated to the field state passed in, which is also handed to FormFieldsView.
 */
package dating.report

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.R
import app.compose.NavigationBackButton
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.compose.AnimatedLoaderOverlay
import app.compose.formTextField
import app.compose.labeledField
import app.core.AppConfig
import app.core.DialogState
import app.core.AppSpacing
import app.imagepicker.ImagePicker
import app.imagepicker.ImagePickerImage
import app.imagepicker.LocalImagePickerImage
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.paddingBottomImeComparedToWindow
import app.util.paddingBottomInsets
import form.FieldState
import form.FormFieldsView
import nl.fentevex.base.screens.base.ComposeScreenView

class DatingReportProfileScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    private val profileId: String,
    private val profileName: String,
    private val formHandler: FieldState

) : ComposeScreenView(context, lifecycleOwner) {

    /**
     * Both callbacks default to no-ops, so clicks before the owner assigns them do nothing.
     */
    var onBackButtonClicked: () -> Unit = {}
    var onSubmitClicked: () -> Unit = {}

    /**
     * Set by the owner; a change recomposes the overlay, and a null alert means none is drawn.
     */
    var loadingInOverlay by mutableStateOf(false)
    var alertHandler by mutableStateOf<DialogState?>(null)

    /**
     * Holds the text and its selection; the footer enables submit only while its text is
     * non-empty.
     */
    var reason by mutableStateOf(TextFieldValue(""))

    /**
     * Always replaced with a new list rather than mutated, so each change is seen as a state
     * change and recomposes the picker.
     */
    var images by mutableStateOf<List<ImagePickerImage>>(listOf())

    init {
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                // Remembered across recompositions and shared by the form's verticalScroll and the
                // top bar; for example, once the form is scrolled by even one pixel, value is 1
                // and statusBarIconsDark becomes true.
                val scrollState = rememberScrollState()
                Column {
                    ZMTopAppBarAndStatusBar(
                        title = {
                            Text(
                                text = stringResource(R.string.report_profile_title, profileName),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        },
                        navigationIcon = {
                            NavigationBackButton { onBackButtonClicked() }
                        },
                        // the bar is elevated once the form has been scrolled
                        statusBarIconsDark = scrollState.value > 0
                    )
                    // weight(1f) gives this column all height left between the bar and the footer,
                    // so only the form scrolls while the footer stays below it.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .background(AppTheme.colors.background)
                            .paddingBottomImeComparedToWindow()
                            .verticalScroll(scrollState)
                    ) {
                        drawForm()
                    }
                    drawFooter()
                }
                FormFieldsView(formHandler)
                AnimatedLoaderOverlay(loadingInOverlay)
                // The alert is drawn only when one is set and its isVisible flag is true.
                alertHandler?.apply {
                    if (isVisible) {
                        ZMAlertForHandler(this)
                    }
                }
            }
        }
    }

    @Composable
    private fun drawFooter() {
        // Uses isNotEmpty rather than isNotBlank, so a reason of a single space still enables the
        // button.
        val enabled = reason.text.isNotEmpty()
        ZMButton(
            enabled = enabled,
            modifier = Modifier.paddingBottomInsets(),
            onClick = { onSubmitClicked() }
        ) {
            Text(text = stringResource(R.string.report_submit))
        }
    }

    @Composable
    private fun drawForm() {
        Column(
            modifier = Modifier.padding(
                horizontal = AppSpacing.screenHorizontal,
                vertical = AppSpacing.screenVertical
            ),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // The instructions paragraph is drawn only when the configured text is non-empty.
            AppConfig.partSettings.datingConfig.reportInstructionsText.takeIf { it.isNotEmpty() }?.let {
                Text(text = it, style = AppTheme.typography.body)
            }

            labeledField(labelText = stringResource(R.string.report_reason_label), required = true) {
                formTextField(
                    modifier = Modifier.heightIn(min = 160.dp),
                    textFieldValue = reason,
                    onValueChange = { reason = it },
                    imeAction = ImeAction.Default
                )
            }

            // A count of zero or less hides the image field entirely; otherwise it caps how many
            // images the picker accepts.
            val count = AppConfig.partSettings.datingConfig.maxNumberOfReportImages
            if (count > 0) {
                labeledField(labelText = stringResource(R.string.report_images_label)) {
                    ImagePicker(
                        images = images,
                        setImages = { images = it },
                        maxImages = count,
                        onAddClicked = {
                            formHandler.pickPhoto { file ->
                                if (file != null) {
                                    // A null file leaves the list unchanged; a picked file is
                                    // appended after the existing images.
                                    images = images + LocalImagePickerImage(file)
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}
