/*
 * Builds the form for adding a member card as a Compose view: a top bar with a back button, a
 * content column with optional instructions, a card number field and a one-photo picker, and a
 * footer add button. The number and photo live in Compose state on the view, and the add button is
 * enabled only once both are filled. Back and add clicks go to callbacks that the owner replaces.
 * Photo picking goes through formHandler, which is also passed to FormFieldsView. The loader
 * overlay and alert follow the public state fields.
 */
package membercard2

import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.LifecycleOwner
import app.R
import app.compose.AnimatedLoaderOverlay
import app.compose.NavigationBackButton
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.formTextField
import app.compose.labeledField
import app.config.StringsConfig
import app.core.AppConfig
import app.core.AppSpacing
import app.core.DialogState
import app.util.bringIntoViewAfterImeAnimation
import app.imagepicker.ImagePicker
import app.imagepicker.ImagePickerImage
import app.imagepicker.LocalImagePickerImage
import app.util.paddingBottomNavBars
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import form.FieldState
import form.FormFieldsView
import nl.fentevex.base.screens.base.ComposeScreenView

class MemberCardAddScreen2(context: Context, lifecycleOwner: LifecycleOwner, private val formHandler: FieldState) : ComposeScreenView(context, lifecycleOwner) {
  
  
  /**
   * The alert is drawn only while this is non-null and its isVisible is true, so clearing it or
   * hiding it removes the dialog.
   */
  var alertHandler:DialogState? by mutableStateOf(null)
  var loadingOverlay by mutableStateOf(false)
  
  var memberCardNumberInput by mutableStateOf(TextFieldValue())
  var memberCardPhotoInput: ImagePickerImage? by mutableStateOf(null)
  
  /**
   * derivedStateOf recomputes only when either input changes, so the footer button's enabled flag
   * updates right away. For example, text "123" with no photo yields false, and picking a photo
   * turns it true.
   */
  private val inputValid by derivedStateOf {
    memberCardNumberInput.text.isNotEmpty() && memberCardPhotoInput != null
  }
  
  /**
   * The defaults are no-op objects, so clicks before the owner assigns real callbacks do nothing.
   */
  var onBackButtonClicked: () -> Unit = NoopBackAction
  var onAddButtonClicked: () -> Unit = NoopAddAction
  
  init {
    composeView.layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, MATCH_PARENT)
    setupView(composeView)
    composeView.setContent {
      AppThemeForSystem {
        // imePadding shrinks the column while the keyboard is open, which keeps the footer button
        // above it.
        Column(modifier = Modifier.fillMaxSize().imePadding()) {
          TopBar()
          ContentView()
          Footer()
        }
        // The overlay, alert and form fields view are drawn after the column inside the theme.
        AnimatedLoaderOverlay(loadingOverlay)
        if (alertHandler?.isVisible == true) {
          // The !! is needed because a delegated property does not smart-cast after the null check
          // above.
          ZMAlertForHandler(alertHandler!!)
        }
        FormFieldsView(formHandler)
      }
    }
  }
  
  @Composable
  private fun ColumnScope.ContentView() {
    // weight(1f) gives this column all the height left between the top bar and the footer, which
    // pins the footer to the bottom.
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = AppSpacing.screenPadding, vertical = AppSpacing.spacing)
        .weight(1f),
      verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing)
    ) {
      // The instructions come from config and are optional; when the selector yields null, no text
      // is shown.
      val instructions = AppConfig.partSettings.getString(TitleSelector)
      if (instructions != null) {
        Text(instructions, style = AppTheme.typography.body)
      }
      labeledField(labelText = stringResource(R.string.member_card_number), required = true) {
        formTextField(
          textFieldValue = memberCardNumberInput,
          onValueChange = { memberCardNumberInput = it },
          modifier = Modifier.fillMaxWidth().bringIntoViewAfterImeAnimation(),
          autoCorrect = false
        )
      }
      labeledField(labelText = stringResource(R.string.member_card_photo), required = true) {
        // The picker gets either zero or one image. setImages keeps only the first, so removing
        // the image sets the photo back to null.
        ImagePicker(
          images = listOfNotNull(memberCardPhotoInput),
          setImages = { memberCardPhotoInput = it.firstOrNull() },
          maxImages = 1,
          onAddClicked = {
            // A null file means no photo was picked
            formHandler.pickPhoto { file ->
              if (file != null) {
                // A newly picked file replaces any earlier photo, because the field holds only
                // one.
                memberCardPhotoInput = LocalImagePickerImage(file)
              }
            }
          }
        )
      }
    }
  }
  
  @Composable
  private fun Footer() {
    val focusManager = LocalFocusManager.current
    // Focus is cleared before the add callback runs, so the text field is no longer focused while
    // the add is handled.
    ZMButton(
      onClick = {
        focusManager.clearFocus()
        onAddButtonClicked()
      },
      modifier = Modifier.paddingBottomNavBars(),
      enabled = inputValid
    ) {
      Text(stringResource(R.string.member_card_add_button))
    }
  }
  
  @Composable
  private fun TopBar() {
    Column(modifier = Modifier.fillMaxWidth()) {
      ZMTopAppBarAndStatusBar(
        title = {
          Text(stringResource(R.string.member_card_add_title))
        },
        navigationIcon = {
          NavigationBackButton(onClick = { onBackButtonClicked() })
        }
      )
    }
  }
  
  private object NoopAddAction : () -> Unit {

      override fun invoke() = Unit

  }
  private object NoopBackAction : () -> Unit {

      override fun invoke() = Unit

  }
  /**
   * Reads the instructions text out of StringsConfig for the content column.
   */
  private object TitleSelector : (StringsConfig) -> String? {

      override fun invoke(r: StringsConfig) = r.memberCardsAddInstructionsText

  }
}
