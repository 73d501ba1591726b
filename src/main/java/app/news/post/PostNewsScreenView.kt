/*
 * Builds the compose screen for posting a news item: a top bar with a back button, a scrollable
 * form for title, publication date, images and text, and a submit button pinned below it. The
 * inputs are public snapshot-state properties, so editing them recomposes the form and the owner
 * can read them when the submit callback fires. Date picking, photo picking, the busy overlay and
 * form alerts go through the FieldState passed in, and its dialogs are drawn in the same content
 * tree. The view only gathers input; submitting and going back are left to the callbacks the owner
 * assigns.
 */
package app.news.post

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.LifecycleOwner
import app.compose.AnimatedLoaderOverlay
import app.compose.DatePickerFormAlert
import app.compose.NavigationBackButton
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.compose.ZMDatePickerButton
import app.compose.ZMTopAppBar
import app.compose.formTextField
import app.compose.labeledField
import app.core.AppConfig
import app.core.AppSpacing
import app.core.DialogState
import app.imagepicker.ImagePicker
import app.imagepicker.ImagePickerImage
import app.imagepicker.LocalImagePickerImage
import app.resources.Strings
import app.theme.AppThemeForSystem
import app.util.buttonPadding
import form.FieldState
import form.FormFieldsView
import nl.fentevex.base.screens.base.ComposeScreenView
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset

class PostNewsScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    private val formHandler: FieldState,
) : ComposeScreenView(context, lifecycleOwner) {
    /**
     * A screen-level alert, separate from formHandler.alert; when both are visible, both are
     * drawn, this one first.
     */
    var alertHandler: DialogState? by mutableStateOf(null)

    /**
     * Each input is snapshot state, so assigning it from the form or from outside recomposes every
     * composable that reads it, including the submit-enabled check.
     */
    var titleInput: TextFieldValue by mutableStateOf(TextFieldValue())
    var publicationDateInput: LocalDate? by mutableStateOf(null)
    var imagesInput: List<ImagePickerImage> by mutableStateOf(emptyList())
    var textInput: TextFieldValue by mutableStateOf(TextFieldValue())

    /**
     * Both callbacks default to no-ops, so clicks do nothing until the owner replaces them.
     */
    var onBackButtonClicked: () -> Unit = {}
    var onSubmitButtonClicked: () -> Unit = {}

    init {
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                ) {
                    Content()
                    // The overlay comes after Content inside the Box, so it is stacked on top of
                    // the form while formHandler.busy is true.
                    AnimatedLoaderOverlay(visible = formHandler.busy)
                    FormFieldsView.FormFieldImagePickerBottomSheet(formHandler)
                }
                if (alertHandler?.isVisible == true) {
                    // The non-null assertion is backed by the check above, since a null
                    // alertHandler fails the == true test.
                    ZMAlertForHandler(alertHandler!!)
                }
                formHandler.alert?.takeIf { it.isVisible }?.let { ZMAlertForHandler(it) }
                DatePickerFormAlert(formHandler)
            }
        }
    }

    @Composable
    fun BottomBar() {
        // Submitting requires a title, a text and a publication date
        val isSubmitEnabled by remember {
            // derivedStateOf re-evaluates whenever titleInput, textInput or publicationDateInput
            // changes, so remember needs no keys. For example, a title of "A", an empty text and a
            // set date give false until the text gets a character.
            derivedStateOf {
                listOf(
                    titleInput,
                    textInput,
                ).all { inputText ->
                    inputText.text.isNotEmpty()
                } && publicationDateInput != null
            }
        }
        ZMButton(
            onClick = { onSubmitButtonClicked() },
            modifier = Modifier.buttonPadding(),
            enabled = isSubmitEnabled,
        ) {
            Text(text = stringResource(Strings.postNewsSubmitButton))
        }
    }

    @Composable
    fun Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
        ) {
            TopBar()
            // weight(1f) gives the scrolling form whatever height is left after the top and bottom
            // bars, so the submit button stays visible however long the form gets; imePadding
            // keeps the fields clear of the keyboard.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(
                        horizontal = AppSpacing.horizontalPadding,
                        vertical = AppSpacing.verticalSpacing,
                    )
                    .navigationBarsPadding()
                    .imePadding(),
            ) {
                MainContent()
            }
            BottomBar()
        }
    }

    @Composable
    fun MainContent() {
        labeledField(
            labelText = stringResource(Strings.titleLabel),
            required = true,
        ) {
            formTextField(
                textFieldValue = titleInput,
                onValueChange = { newInput ->
                    titleInput = newInput
                },
            )
        }
        Spacer(modifier = Modifier.height(AppSpacing.verticalSpacing))
        labeledField(
            labelText = stringResource(Strings.publicationDateLabel),
            required = true,
        ) {
            ZMDatePickerButton(
                time = publicationDateInput?.atStartOfDay(ZoneOffset.UTC)?.toOffsetDateTime(),
                onClick = {
                    formHandler.showDatePicker(
                        publicationDateInput?.atStartOfDay(ZoneOffset.UTC)?.toOffsetDateTime()
                            ?: OffsetDateTime.now(),
                    ) { selectedDate ->
                        publicationDateInput = selectedDate.toLocalDate()
                        // Only the date path calls updateValid; title, image and text edits don't.
                        formHandler.updateValid()
                    }
                },
            )
        }
        Spacer(modifier = Modifier.height(AppSpacing.verticalSpacing))
        // Images are the only field not marked required, and the submit check ignores them.
        labeledField(
            labelText = stringResource(Strings.imagesLabel),
        ) {
            ImagePicker(
                images = imagesInput,
                setImages = { newImages ->
                    imagesInput = newImages
                },
                maxImages = AppConfig.partSettings.ixvarioItemConfig.newsMaxNumberOfImages,
                onAddClicked = {
                    formHandler.pickPhoto { newImages ->
                        imagesInput = imagesInput.toMutableList().apply {
                            // A null result from the picker adds nothing, and the copied list
                            // equals the old one.
                            newImages?.let { newImage -> add(LocalImagePickerImage(newImage)) }
                        }
                    }
                },
            )
        }
        Spacer(modifier = Modifier.height(AppSpacing.verticalSpacing))
        labeledField(
            labelText = stringResource(Strings.textLabel),
            required = true,
        ) {
            formTextField(
                textFieldValue = textInput,
                onValueChange = { newInput ->
                    textInput = newInput
                },
                capitalization = KeyboardCapitalization.Sentences,
                singleLine = false,
                minLines = 5,
            )
        }
    }

    @Composable
    fun TopBar() {
        ZMTopAppBar(
            title = {
                Text(text = stringResource(Strings.postNewsTitle))
            },
            navigationIcon = {
                NavigationBackButton(
                    onClick = { onBackButtonClicked() },
                )
            },
        )
    }
}
