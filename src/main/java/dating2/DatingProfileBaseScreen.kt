/*
 * Loads a dating profile into an editable form and saves it back to the server, uploading a newly
 * chosen profile picture first when there is one. On create, the profile's fields are copied into
 * the form view, and its callbacks are wired to navigation, the gender pickers and submit. At most
 * one upload or save request is held in pendingSave: each new one cancels the previous one, and
 * onDestroy cancels whatever is left. A failed step shows a retry dialog. A successful save goes
 * to publishProfile, which subclasses may override.
 */
package dating2

import android.content.Intent
import android.view.View
import androidx.compose.ui.text.input.TextFieldValue
import app.banner.BaseRequest
import app.content.MemberProfile
import app.core.DialogState
import app.core.EventBus
import app.core.ListenerRegistry
import app.imagepicker.RemoteImagePickerImage
import app.personal.ProfilePictureUploadRequest
import app.resources.Strings
import app.util.android.resolveString
import form.FieldState
import nl.fentevex.base.screens.base.ActivityAwareScreen
import app.dating.profile.DatingGender
import app.dating.profile.DatingProfile
import picker.RemotePickerScreen
import java.io.File

open class DatingProfileBaseScreen(
    private val datingProfile: DatingProfile
) : ActivityAwareScreen() {

    /**
     * Fields
     */

    private var pendingSave: BaseRequest? = null
    /**
     * Shared with the form view. Back presses and activity results are routed to it, and onDestroy
     * disposes of it.
     */
    val profileController by lazy { FieldState(this) }
    /**
     * Created on first use, which is createView or onCreate, so both see the same instance.
     */
    protected val formView by lazy {
        DatingEditProfileScreenView(
            context, this, profileController
        )
    }

    /**
     * Internal logic
     */

    private fun submitProfile() {
        // A non-null picture goes to uploadPicture, whose success callback then calls
        // saveProfileData. A null picture skips straight to saving.
        formView.updatedProfilePicture?.apply(::uploadPicture) ?: run {
            saveProfileData()
        }
    }

    private fun saveProfileData() {
        formView.loadingInOverlay = true
        // Cancelling first keeps only the newest request alive in pendingSave.
        pendingSave?.cancel()
        pendingSave = ProfileSaveRequest(
            formView.description.text,
            formView.identifiesAs,
            formView.genderPreferences,
            formView.media,
            { profile ->
                formView.loadingInOverlay = false
                publishProfile(profile)
            },
            {
                formView.loadingInOverlay = false
                formView.alertHandler =
                    DialogState.createRetry {
                        // Retry goes through submitProfile rather than saveProfileData, so a
                        // picture that is still pending is uploaded again before saving.
                        submitProfile()
                    }
            }
        )
    }

    private fun uploadPicture(file: File) {
        formView.loadingInOverlay = true
        pendingSave?.cancel()
        // On success, the single uploaded picture is sent as a one-element list to each listener
        // registered under MemberProfile. saveProfileData then replaces this request in
        // pendingSave.
        pendingSave = ProfilePictureUploadRequest(
            file,
            onSuccess = { picture ->
                // Notify the listeners registered for uploaded profile pictures, then save the rest
                val pictures = arrayOf(picture)
                ListenerRegistry.listeners[MemberProfile::class]?.forEach { listener ->
                    listener(pictures.toList())
                }
                saveProfileData()
            },
            onFailure = {
                formView.loadingInOverlay = false
                formView.alertHandler =
                    DialogState.createRetry {
                        // Retry re-uploads only the same file, and saving follows only if that
                        // upload succeeds.
                        uploadPicture(file)
                    }
            }
        )
    }

    /**
     * Implementations
     */

    open fun publishProfile(datingProfile: DatingProfile) {
        navigator?.goBack()
        EventBus.emit(ProfileSavedEvent(datingProfile))
    }

    /**
     * Overridden methods
     */

    override fun createView(): View = formView

    /**
     * Events
     */

    override fun onBackPressed(): Boolean {
        // An open picker takes the back press, which closes it and consumes the event. Only when
        // no picker is shown does the default handling run.
        if (profileController.pickerShown) {
            profileController.pickerShown = false
            return true
        }
        return super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after super, so the base screen sees the result first.
        profileController.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Life cycle methods
     */

    init {
        setVisibility2(ActivityAwareScreen.VisibilityState.GONE)
    }

    override fun onCreate() {
        super.onCreate()
        formView.imageUrl = datingProfile.imageUrl
        formView.description = TextFieldValue(datingProfile.description)
        formView.identifiesAs = datingProfile.identifiesAs
        formView.genderPreferences = datingProfile.genderPreferences
        // Existing media become remote images, which ProfileSaveRequest later sends with status
        // "existing".
        formView.media =
            datingProfile.media.map { RemoteImagePickerImage(it.url) }
        formView.onBackButtonClicked = {
            navigator?.goBack()
        }
        formView.onIdentifiesAsPickerClicked = {
            navigator?.push(
                RemotePickerScreen(
                    context.resolveString(Strings.IDENTIFIES_AS_TITLE),
                    requestUrlPath = "dating/genders/identifyAs",
                    parseItemFunction = DatingGender.Companion::parse,
                    singleSelect = formView.identifiesAs
                ) {
                    // The picker hands back an untyped item. A null result clears the selection.
                    formView.identifiesAs = it as DatingGender?
                }
            )
        }
        formView.onGenderPreferencesPickerClicked = {
            navigator?.push(
                RemotePickerScreen(
                    context.resolveString(Strings.GENDER_PREFERENCES_TITLE),
                    requestUrlPath = "dating/genders/preferences",
                    parseItemFunction = DatingGender.Companion::parse,
                    multiSelect = true,
                    selectedItems = formView.genderPreferences
                ) {
                    // The multi-select picker returns the whole new selection, which replaces the
                    // old list.
                    formView.genderPreferences = it as List<DatingGender>
                }
            )
        }
        // A disabled submit button still receives clicks. In that case it shows an OK error dialog
        // instead of submitting.
        formView.onSubmitButtonClicked = {
            if (formView.submitButtonEnabled) submitProfile()
            else {
                formView.alertHandler =
                    DialogState.createOk(
                        context.resolveString(Strings.ERROR_TITLE),
                        context.resolveString(Strings.ERROR_MESSAGE)
                    )
            }
        }
    }

    override fun onDestroy() {
        // The request is cancelled before super.onDestroy(), and the controller is disposed last.
        pendingSave?.cancel()
        pendingSave = null
        super.onDestroy()
        profileController.dispose()
    }

}
