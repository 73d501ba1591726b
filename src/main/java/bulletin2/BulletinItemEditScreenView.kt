/*
 * Builds a Compose edit form for a bulletin item and holds every input as observable state that
 * the owning screen reads and writes directly. The owner supplies behaviour by assigning the
 * callback properties. The view calls them on clicks and edits, and it adds picked photos to its
 * own image list. The composition set up in init reads these state fields, so outside changes
 * recompose the fields, the save button's enabled flag, the loader and the alert. Photo picking
 * goes through the passed FieldState, which is also rendered by FormFieldsView.
 */
package bulletin2

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.MultiSelectInputField
import app.compose.NavigationBackButton
import app.compose.NavigationBarColor
import app.compose.AnimatedLoaderOverlay
import app.compose.formTextField
import app.compose.labeledField
import app.core.AppSpacing
import app.core.DialogState
import app.core.UserRole
import form.FieldState
import form.FormFieldsView
import app.imagepicker.ImagePicker
import app.imagepicker.ImagePickerImage
import app.imagepicker.LocalImagePickerImage
import app.util.bottomButtonPadding
import app.util.screenPadding
import nl.fentevex.base.screens.base.ComposeScreenView
import app.resources.Strings
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.android.StringResolver

/**
 * The opt-in is needed because WindowInsets.isImeVisible, read in init, is an experimental layout
 * API.
 */
@OptIn(ExperimentalLayoutApi::class)
class BulletinItemEditScreenView(context: Context,
								 lifecycleOwner: LifecycleOwner,
								 private val formHandler: FieldState)
    : ComposeScreenView(context, lifecycleOwner)
{

	/**
	 * Drives AnimatedLoaderOverlay, so setting it to true covers the form while work runs.
	 */
	var isLoading by mutableStateOf(false)

    /**
     * An alert is drawn only while this is non-null and its isVisible is true.
     */
    var alertHandler by mutableStateOf<DialogState?>(null)

	/**
	 * Replaced wholesale by the ImagePicker's setImages and grown by one entry per successful
	 * pick; assigning a new list is what triggers recomposition.
	 */
	var chosenImageFiles: List<ImagePickerImage> by mutableStateOf(emptyList())

	val titleTextValue: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue(""))

	val descriptionTextValue: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue(""))

	/**
	 * Starts with the default category text, but the save check looks at selectedCategory, so save
	 * stays disabled until the owner sets that state as well.
	 */
	val categoryTextValue: MutableState<TextFieldValue> =
		mutableStateOf(TextFieldValue(StringResolver.getString(context, Strings.default_category)))

	/**
	 * Compose observes only .value, so the owner should change .value rather than assign a new
	 * MutableState to this var.
	 */
	var selectedCategory: MutableState<BulletinCategory?> = mutableStateOf(null)

	/**
	 * Shown and required only when the current role is MEMBER.
	 */
	val selectedSender: MutableState<BulletinSender?> = mutableStateOf(null)

    /**
     * All callbacks start as empty lambdas, so clicks do nothing until the owner assigns them.
     */
    var onBackButtonClicked: () -> Unit = {}
	var onChangeCategoryClicked: () -> Unit = {}
	var onChangeSenderClicked: () -> Unit = {}
	var onSaveClicked: () -> Unit = {}
    var onAddImageClicked: () -> Unit = {}
	var onImagePickerCameraClicked: () -> Unit = {}
	var onImagePickerGalleryClicked: () -> Unit = {}
	/**
	 * Fired after each title or description edit and after the category or sender click handlers,
	 * but not when images change.
	 */
	var onFormItemChanged: () -> Unit = {}

	init {
		composeView.apply {
			layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT,
														ViewGroup.MarginLayoutParams.MATCH_PARENT)
			setupView(this)
			setContent {
				AppThemeForSystem {
					val focusManager = LocalFocusManager.current
					// Reading the inset here makes the LaunchedEffect below restart whenever the
					// keyboard shows or hides.
					val isKeyboardVisible = WindowInsets.isImeVisible
					// Drop focus once the keyboard has been hidden
					LaunchedEffect(isKeyboardVisible) {
						if (!isKeyboardVisible) {
							focusManager.clearFocus()
						}
					}

					Column(modifier = Modifier.fillMaxSize()) {

						AppBarAndStatusBar(title = {
							Text(text = stringResource(Strings.edit_bulletin_title))
						})

						// weight(1f) gives the scrolling form the leftover height, so the save
						// button after it stays at the bottom of the screen.
						Column(modifier = Modifier
							.fillMaxSize()
							.weight(1f)
							.background(AppTheme.colors.surface)
							.screenPadding()
							.verticalScroll(rememberScrollState())) {
							FormView()
						}

						val saveModifier = Modifier.bottomButtonPadding()
						// Category, title and description are required; a sender only with the members theme
						val isSaveEnabled = selectedCategory.value != null
								&& (UserRole.currentRole != UserRole.MEMBER || selectedSender.value != null)
								&& descriptionTextValue.value.text.isNotBlank()
								&& titleTextValue.value.text.isNotBlank()

						// Example: a MEMBER with a category, a sender, title "Hi" and description
						// "   " gets a disabled button, because isNotBlank is false for
						// whitespace.
						ZMButton(onClick = { onSaveClicked() }, modifier = saveModifier, enabled = isSaveEnabled) {
							Text(text = stringResource(Strings.save))
						}
					}

					NavigationBarColor()

					FormFieldsView(formHandler)

					AnimatedLoaderOverlay(isLoading)

					// alertHandler is a delegated var, so Kotlin cannot smart-cast it after the
					// check and needs the !! below.
					if (alertHandler?.isVisible == true) {
						ZMAlertForHandler(alertHandler!!)
					}
				}
			}
		}
	}

	@Composable private fun AppBarAndStatusBar(modifier: Modifier = Modifier, title: @Composable () -> Unit) {
		ZMTopAppBarAndStatusBar(modifier, title, {
			NavigationBackButton { onBackButtonClicked() }
		})
	}

	@Composable private fun FormView(modifier: Modifier = Modifier) {
		Column(modifier  = modifier,
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start) {
			PersonalDataFormSection()
		}
	}

	@Composable private fun PersonalDataFormSection(modifier: Modifier = Modifier) {

		Column(modifier  = modifier
			.fillMaxWidth()
			.background(AppTheme.colors.surface)
			.padding(horizontal = AppSpacing.horizontalPadding, vertical = AppSpacing.verticalPadding)) {

			// The change callback runs right after the click handler, before any category has
			// actually been chosen.
			MultiSelectInputField(
				label = stringResource(Strings.category_label),
				text = categoryTextValue.value.text,
				placeholder = stringResource(Strings.category_placeholder),
				required = true,
				onClick = { onChangeCategoryClicked(); onFormItemChanged() })

			Spacer(modifier = Modifier.height(24.dp))

			if (UserRole.currentRole == UserRole.MEMBER) {
				MultiSelectInputField(
					label = stringResource(Strings.sender_label),
					text = selectedSender.value?.title ?: stringResource(Strings.sender_placeholder),
					placeholder = stringResource(Strings.sender_placeholder),
					required = true,
					onClick = { onChangeSenderClicked(); onFormItemChanged() })

				Spacer(modifier = Modifier.height(24.dp))
			}

			labeledField(labelText = stringResource(Strings.title_label), required = true, field = {
				formTextField(
					textFieldValue = titleTextValue.value,
					onValueChange = {titleTextValue.value = it; onFormItemChanged() },
					capitalization = KeyboardCapitalization.Sentences)
			})

			Spacer(modifier = Modifier.height(24.dp))

			labeledField(labelText = stringResource(Strings.description_label), required = true, field = {
				formTextField(modifier = Modifier.heightIn(min = 130.dp),
					textFieldValue = descriptionTextValue.value,
					onValueChange = {descriptionTextValue.value = it; onFormItemChanged()},
					capitalization = KeyboardCapitalization.Sentences,
					imeAction = ImeAction.Default)
			})

			Spacer(modifier = Modifier.height(24.dp))

			labeledField(labelText = stringResource(Strings.images_label), field = {
				ImagePicker(
					images = chosenImageFiles,
					setImages = { images -> chosenImageFiles = images },
					maxImages = null,
					onAddClicked = {
						formHandler.pickPhoto { file ->
							if (file != null) {
								// A null file is ignored; a picked file is appended after the
								// existing images.
								chosenImageFiles = chosenImageFiles + LocalImagePickerImage(file)
							}
						}
					}
				)
			})

		}

		// This spacer sits outside the padded section column, adding bottom space inside the
		// scrolling area.
		Spacer(modifier = Modifier.height(AppSpacing.verticalPadding))

	}

}
