package form

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import nl.fentevex.base.screens.base.BaseScreen
import app.core.DialogState
import app.core.ImagePicker
import app.form.FormDefinition
import app.form.FormField
import app.form.FormField.ChoiceOption
import app.form.FormField.FieldType.DropdownField
import app.form.FormField.FieldType.MenuField
import app.formmenu.FormMenuScreen
import app.resources.Strings
import app.util.android.StringResolver
import java.io.File
import java.time.OffsetDateTime
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Stores temporary field options that the UI will use to render a form.
 */
class FieldState(
    private val screen: BaseScreen
) {

    private val photoPicker = ImagePicker()
    private var photoFile: File? = null
    private var photoCallback: ((File?) -> Unit)? = null
    var dateCallback: ((OffsetDateTime) -> Unit)? = null
        private set
    private var loadJob: Job? = null

    val options = mutableStateListOf<FormField>()
    var alert: DialogState? by mutableStateOf(null)
    var valid: Boolean by mutableStateOf(false)
    var busy: Boolean by mutableStateOf(false)
    var dateShown: Boolean by mutableStateOf(false)
    var pickerShown: Boolean by mutableStateOf(false)
    var selectedDate: OffsetDateTime by mutableStateOf(OffsetDateTime.now())

    val hasPhotoCallback get() = photoCallback != null

    /**
     * Replace the current fields in the model with the provided [definition]
     *
     * @param definition external definition to create internal fields.
     */
    fun replaceOptions(definition: FormDefinition?) {
        // A null definition leaves the form with no fields.
        options.clear()
        options.addAll(definition?.formFields ?: listOf())
    }

    /**
     * Called when an activity completes with a result.
     *
     * Forwards [requestCode], [resultCode] and [intent] to the [photoPicker].
     *
     * Calls [loadPhoto] with a valid photo uri.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // loadPhoto runs only when the picker hands back a uri.
        photoPicker.onActivityResult(requestCode, resultCode, intent) { photoUri ->
            loadPhoto(photoUri)
        }
    }

    /**
     * Updates model values to render state for date picker.
     */
    fun showDatePicker(startDate: OffsetDateTime, onDateSelected: (OffsetDateTime) -> Unit){
        selectedDate = startDate
        // The callback is set before dateShown so the UI finds it as soon as the picker appears.
        dateCallback = onDateSelected
        dateShown = true
    }

    /**
     * Shut down the class' operations.
     */
    fun dispose(){
        loadJob?.cancel()
        photoPicker.cancelPermissionRequest()
        photoPicker.clearImageDirectory(screen.context)
    }

    /**
     * Check valid states of underlying [options]
     */
    fun updateValid() {
        // With no fields, all() returns true, so an empty form counts as valid.
        valid = options.all { it.isValid }
    }

    /**
     * Take a photo, asking for permission first; alerts raised on the way are stored in [alert].
     */
    fun observeAlerts() {
        photoPicker.takePhotoWithPermission(screen.activity as AppCompatActivity) { handler ->
            alert = handler
        }
    }

    /**
     * Pick a photo from the gallery.
     */
    fun dismissPhotoPicker(){
        photoPicker.pickFromGallery(screen.activity)
    }

    /**
     * Display a menu view with given [field] information. Complete by instructing the [onSelected]
     * callback.
     */
    fun showFieldPicker(
        field: FormField,
        onSelected: (List<FormField.MenuOption>) -> Unit
    ) {
        val type = field.type
        // Fields of any other type are ignored, and nothing happens without a navigator.
        if (type !is MenuField) return
        screen.navigator?.push(FormMenuScreen(type) {
            // The field value is stored before onSelected runs, so the callback sees the new
            // value.
            field.value = FormField.MenuValue(it.toMutableList())
            onSelected.invoke(it)
        })
    }

    /**
     * Display a photo selection view, or the gallery when there is no camera. Complete by
     * instructing the [onPhotoSelected] callback.
     */
    fun pickPhoto(
        onPhotoSelected: (File?) -> Unit
    ) {
        // Stored on both paths so loadPhoto can deliver the file, whichever source the photo comes
        // from.
        photoCallback = onPhotoSelected
        if (photoPicker.isCameraAvailable(screen.activity)) {
            pickerShown = true
        } else {
            photoPicker.pickFromGallery(screen.activity)
        }
    }

    /**
     * Display a dropdown view with given [field] information. Complete by instructing the
     * [onOptionSelected] callback.
     */
    fun showOptionsDialog(
        field: FormField,
        onOptionSelected: (ChoiceOption?) -> Unit
    ) {
        // Only a ChoiceOption value is preselected; any other value opens the dialog with nothing
        // selected.
        val currentValue = field.value as? ChoiceOption
        val navigator = screen.navigator ?: return
        val type = field.type as? DropdownField
        // A field that is not a DropdownField opens an empty list.
        val items = type?.options ?: (field.type as? FormField.FieldType.PickerField)?.options ?: emptyList()
        navigator.push(OptionsDialog(
            title = field.label,
            items = items,
            selectedItems = if (currentValue != null) {
                mutableListOf(currentValue)
            } else {
                mutableListOf()
            },
            onSelected = { newValues ->
                field.value = newValues.firstOrNull()
                onOptionSelected.invoke(newValues.firstOrNull())
            }
        ).apply {
            // Single select is on only for fields that are not required.
            setSingleSelect(!field.isRequired)
        })
    }

    /**
     * Copy the contents of the given [photoUri] to a local file, retrieving the photo taken by user.
     * Calls the underlying [photoCallback] with that file.
     */
    private fun loadPhoto(photoUri: Uri) {
        busy = true
        // The copy runs on IO, and photoCallback is invoked on Main.
        loadJob = GlobalScope.launch(context = Dispatchers.IO) {
            try {
                photoFile = photoPicker.copyUriToImageFile(screen.context, photoUri)
                withContext(context = Dispatchers.Main) {
                    photoCallback?.invoke(photoFile)
                }
            } catch (ex: Exception) {
                // On failure the exception is printed, photoCallback is not called and, unless the
                // copy was cancelled, an alert tells the user.
                ex.printStackTrace()
                if (ex !is CancellationException) {
                    GlobalScope.launch(Dispatchers.Main) {
                        alert = DialogState().apply {
                            title = StringResolver.getString(screen.context, Strings.imageUploadErrorTitle)
                            text = StringResolver.getString(screen.context, Strings.imageUploadErrorMessage)
                            setConfirmButton(StringResolver.getString(screen.context, Strings.ok))
                        }
                    }
                }
            } finally {
                loadJob = null
                // finally runs on IO, so busy is cleared on Main, also after failure or
                // cancellation.
                GlobalScope.launch(context = Dispatchers.Main) {
                    busy = false
                }
            }
        }
    }
}
