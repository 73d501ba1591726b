/*
 * Renders a dating-profile edit screen in Compose and keeps every editable value as observable
 * state on the view. The owner fills the public properties, assigns the click callbacks, and reads
 * the values back when submit is tapped. The description, the media list and a newly picked
 * profile picture are written back into those same properties by the UI itself. Photo picking goes
 * through formHandler.pickPhoto, whose result callback updates state, and formHandler's
 * image-picker bottom sheet is drawn along with the screen. The content is set once in init, and
 * later changes reach the UI through recomposition.
 */
package dating2

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import androidx.lifecycle.LifecycleOwner
import app.compose.NavigationBackButton
import app.compose.ZMProfilePictureHeader
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.compose.MultiSelectInputField
import app.compose.ZMTextField
import app.compose.AnimatedLoaderOverlay
import app.compose.labeledField
import app.dating.profile.DatingGender
import form.FieldState
import form.FormFieldsView
import app.imagepicker.ImagePicker
import app.imagepicker.ImagePickerImage
import app.imagepicker.LocalImagePickerImage
import java.io.File
import app.util.clickableRipple
import app.util.bottomButtonPadding
import app.util.screenPadding
import app.util.withDensity
import nl.fentevex.base.screens.base.ComposeScreenView
import app.R
import app.core.DialogState
import app.core.AppConfig
import app.core.AppSpacing
import app.util.android.StringResolver
import app.theme.AppTheme
import app.theme.AppThemeForSystem

class DatingEditProfileScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    private val formHandler: FieldState
) : ComposeScreenView(context, lifecycleOwner) {
    /**
     * When true, AnimatedLoaderOverlay is shown over the whole screen; the form stays composed
     * underneath it.
     */
    var loadingInOverlay: Boolean by mutableStateOf(false)
    /**
     * The alert is drawn only while this is non-null and its isVisible is true, so either setting
     * it to null or hiding the handler removes it.
     */
    var alertHandler: DialogState? by mutableStateOf(null)
    var screenTitle: String by mutableStateOf(StringResolver.resolve(context, R.string.edit_profile_title))
    var imageUrl: String by mutableStateOf("")
    /**
     * Set only by the picker with a non-null file, and it takes precedence over imageUrl in the
     * header once present.
     */
    var updatedProfilePicture: File? by mutableStateOf(null)
    var description: TextFieldValue by mutableStateOf(TextFieldValue(""))
    var identifiesAs: DatingGender? by mutableStateOf(null)
    var genderPreferences: List<DatingGender> by mutableStateOf(emptyList())
    var media: List<ImagePickerImage> by mutableStateOf(emptyList())
    var submitButtonLabel: String by mutableStateOf(StringResolver.resolve(context, R.string.edit_profile_submit))
    /**
     * These callbacks are plain vars rather than Compose state; each click lambda reads the
     * current value when it fires, so assigning them after init still takes effect.
     */
    var onBackButtonClicked: () -> Unit = {}
    var onIdentifiesAsPickerClicked: () -> Unit = {}
    var onGenderPreferencesPickerClicked: () -> Unit = {}
    var onSubmitButtonClicked: () -> Unit = {}
    /**
     * Recomputed whenever any state it reads changes. The description is not part of the check.
     * For example, with imageUrl non-empty, identifiesAs set and one preference but an empty media
     * list, the result is false.
     */
    val submitButtonEnabled: Boolean by derivedStateOf {
        (imageUrl.isNotEmpty() || updatedProfilePicture != null) && identifiesAs != null && genderPreferences.isNotEmpty() && media.isNotEmpty()
    }

    init {
        // MATCH_PARENT in both directions lets the compose view fill its parent, which the
        // fillMaxSize and weight layout below depend on.
        composeView.apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        setupView(composeView)

        composeView.apply {
            // Called once; after this, assigning any of the mutableStateOf properties recomposes
            // only the parts that read them.
            setContent {
                AppThemeForSystem {
                    renderScreen()
                }
            }
        }
    }

    @Composable
    private fun renderFooter(modifier: Modifier = Modifier) {
        Box(modifier = modifier.bottomButtonPadding()) {
            // Holds the button's measured pixel size. It starts at Zero, so the tap overlay has no
            // area until the first layout pass reports a size.
            var viewSize by remember { mutableStateOf(IntSize.Zero) }

            ZMButton(
                enabled = submitButtonEnabled,
                onClick = { onSubmitButtonClicked() },
                modifier = Modifier
                    .fillMaxWidth()
                    .onSizeChanged { size ->
                        viewSize = size
                    }
            ) {
                Text(submitButtonLabel)
            }

            // Invisible overlay on top of the disabled button so taps still reach the submit handler
            if (!submitButtonEnabled)
                // The box is sized from the button's measured pixels converted to dp, so it covers
                // exactly the button's area. indication = null means taps on it show no ripple.
                Box(modifier = Modifier
                    .size(withDensity { viewSize.toSize().toDpSize() })
                    .clickableRipple(indication = null) {
                        onSubmitButtonClicked()
                    })
        }
    }

    @Composable
    private fun renderForm(modifier: Modifier = Modifier) {
        Column(
            modifier = modifier.padding(
                horizontal = AppSpacing.horizontalPadding,
                vertical = AppSpacing.verticalPadding
            ),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.Start
        ) {
            labeledField(labelText = stringResource(R.string.edit_profile_description)) {
                ZMTextField(
                    modifier = Modifier.heightIn(min = 180.dp),
                    value = description,
                    onValueChange = { description = it },
                    keyboardCapitalization = KeyboardCapitalization.Sentences
                )
            }
            labeledField(labelText = stringResource(R.string.edit_profile_identifies_as), required = true) {
                // When identifiesAs is null, the empty text lets the placeholder show instead.
                MultiSelectInputField(text = identifiesAs?.title ?: "", placeholder = stringResource(R.string.edit_profile_identifies_as_hint), onClick = { onIdentifiesAsPickerClicked() })
            }
            labeledField(labelText = stringResource(R.string.edit_profile_gender_preferences), required = true) {
                MultiSelectInputField(
                    text = genderPreferences.joinToString { it.title },
                    placeholder = stringResource(R.string.edit_profile_gender_preferences_hint),
                    onClick = { onGenderPreferencesPickerClicked() }
                )
            }
            labeledField(labelText = stringResource(R.string.edit_profile_photos), required = true) {

                // ImagePicker both reads and replaces media through these lambdas, so removals and
                // reordering done inside it flow back into the view's state and into
                // submitButtonEnabled.
                ImagePicker(
                    images = this@DatingEditProfileScreenView.media,
                    setImages = {
                        this@DatingEditProfileScreenView.media = it
                    },
                    maxImages = AppConfig.partSettings.datingConfig.maxNumberOfMedia,
                    onAddClicked = {
                        formHandler.pickPhoto { file ->
                            if (file != null) {
                                // += builds a new list and reassigns it, which is what triggers
                                // recomposition. A null file, returned when nothing was picked,
                                // leaves the list unchanged.
                                this@DatingEditProfileScreenView.media += LocalImagePickerImage(file)
                            }
                        }
                    }
                )
            }
        }
    }

    @Composable
    private fun renderTitleText() {
        Text(screenTitle)
    }

    @Composable
    private fun renderNavigationIcon() {
        NavigationBackButton(onClick = { onBackButtonClicked() })
    }

    @Composable
    private fun renderScreen() {
        // A single scroll state is shared by the scrolling column and the top bar. maxValue > 0
        // means the content is taller than the viewport, and that choice switches the status-bar
        // icons to dark.
        val scrollState = rememberScrollState()
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ZMTopAppBarAndStatusBar(
                title = {
                    renderTitleText()
                },
                navigationIcon = {
                    renderNavigationIcon()
                },
                statusBarIconsDark = scrollState.maxValue > 0
            )

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f)
                    .background(AppTheme.colors.background)
                    .screenPadding()
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                ZMProfilePictureHeader(
                    data = this@DatingEditProfileScreenView.updatedProfilePicture ?: this@DatingEditProfileScreenView.imageUrl,
                    onChangeImageClicked = {
                        formHandler.pickPhoto { file ->
                            if (file != null) {
                                this@DatingEditProfileScreenView.updatedProfilePicture = file
                            }
                        }
                    }
                )

                this@DatingEditProfileScreenView.renderForm()
            }

            this@DatingEditProfileScreenView.renderFooter()
        }

        // The bottom sheet, the loader and the alert are emitted after the main column in the same
        // content block, so they are composed on top of it.
        FormFieldsView.FormFieldImagePickerBottomSheet(formHandler)

        AnimatedLoaderOverlay(visible = this@DatingEditProfileScreenView.loadingInOverlay)

        // Copying the delegated property into a local value allows the null check to smart-cast
        // it, and it also keeps the check and the call working on one instance.
        val alertHandler = this@DatingEditProfileScreenView.alertHandler
        if (alertHandler != null && alertHandler.isVisible) {
            ZMAlertForHandler(alertHandler)
        }
    }
}
