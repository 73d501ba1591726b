/*
 * Lets the signed-in member edit their own profile through a form view, change their profile
 * picture from the camera or the gallery, and save the result to the server. onShow wires the view
 * callbacks, fills the form from the profile passed in, then fetches a fresh copy that refills it.
 * Saving runs in a fixed order: it checks the LinkedIn URL, uploads a chosen picture first, then
 * submits the form fields only if any were edited. Each step reports its outcome through a dialog
 * placed on formView. The running requests and the image-copy job are kept in fields, so that
 * starting one again cancels the earlier one and onDestroy can cancel them all.
 */
package app.personal

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.text.input.TextFieldValue
import app.banner.UserRequest
import app.content.LegacyUser
import app.content.MemberProfile
import app.core.DialogState
import app.core.EventBus
import app.core.ImagePicker
import app.core.ListenerRegistry
import app.core.UserRole
import app.resources.Strings
import app.util.android.AppSettingsOpener
import app.util.android.StringResolver
import app.util.android.hasAllPermissions
import app.util.android.hasAllPermissionsGranted
import app.util.android.isPermissionGranted
import app.util.android.jsonObjectOf
import app.util.android.requestPermissions
import app.util.epochToOffsetDateTime
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen.VisibilityState

/**
 * The constructor is protected, so instances come from the companion's factory. user may be null,
 * and then fillForm leaves the form empty until loadUser succeeds. onImageUploaded runs after
 * every successful picture upload.
 */
open class ProfileEditScreen protected constructor(private var user: MemberProfile?, private val onImageUploaded: () -> Unit) : ActivityAwareScreen() {

    /**
     * Each request is kept so that a repeated call can cancel the one already running, and so that
     * onDestroy can cancel it.
     */
    private var userRequest: UserRequest? = null
    private var uploadRequest: ProfilePictureUploadRequest? = null
    private var submitRequest: UserUpdateRequest? = null
    /**
     * Holds the background copy of a picked image. The finally block resets it to null, so a
     * non-null value means a copy is still running.
     */
    private var imageUploadJob: Job? = null
    /**
     * The local copy of the picked picture. While it is non-null, saveClicked uploads it before
     * anything else.
     */
    protected var chosenImageFile: File? = null
    /**
     * Set by any form edit. It decides whether the LinkedIn URL is checked, whether saveClicked
     * submits the fields, and whether a finished picture upload goes on to submitProfile.
     */
    private var formChanged = false

    private val cameraPermission = Manifest.permission.CAMERA
    private val cameraPermissions = arrayOf(cameraPermission)
    /**
     * Identifies this screen's camera request when the result comes back in
     * onRequestPermissionsResult. Any other code is passed to super.
     */
    private val permissionRequestCode = 456

    /**
     * Built lazily on first access, which createView or onShow triggers, and the same instance is
     * reused afterwards.
     */
    protected val formView: PersonalEditScreenView by lazy { PersonalEditScreenView(context, this) }

    init {
        setVisibility2(VisibilityState.GONE)
    }

    companion object {
        /**
         * The private setter means only code inside this class can replace the factory. The
         * default builds a plain ProfileEditScreen.
         */
        var factory: (MemberProfile?, () -> Unit) -> ProfileEditScreen = { user, newImageUpload -> ProfileEditScreen(user, newImageUpload) }
            private set

        /**
         * Passes no profile and a no-op upload callback, so the form shows only what loadUser
         * later fetches.
         */
        fun newInstance(): ProfileEditScreen = factory.invoke(null) {}
    }

    private val imagePicker = ImagePicker()

    override fun createView(): View = formView

    override fun onShow() {
        super.onShow()

        formView.onBackButtonClicked = {
            navigator?.goBack()
        }
        // When a camera is available, a bottom sheet offers camera or gallery; otherwise the
        // gallery opens directly.
        formView.onChangeImageClicked = {
            if (imagePicker.isCameraAvailable(context))
                formView.isShowingImagePickerBottomSheet = true
            else
                imagePicker.pickFromGallery(activity)
        }
        formView.onImagePickerCameraClicked = {
            openCamera()
        }
        formView.onImagePickerGalleryClicked = {
            imagePicker.pickFromGallery(activity)
        }
        formView.onFormItemChanged = {
            formChanged = true
        }
        formView.onSaveClicked = this::saveClicked

        // The passed profile is shown at once, and loadUser then overwrites the form with the
        // server copy.
        fillForm()
        loadUser()
    }

    private fun loadUser() {
        // Cancelling first keeps an older load from also writing to user and refilling the form.
        userRequest?.cancel()
        formView.isLoading = true
        userRequest = UserRequest(
                isSelf = true,
                onSuccess = {
                    formView.isLoading = false
                    user = it
                    fillForm()
                },
                onFailure = { error, errorCallbackWithStatus->
                    formView.isLoading = false

                    val alert = DialogState().apply {
                        title = StringResolver.getString(context, Strings.userLoadErrorTitle)
                        text = StringResolver.getString(context, Strings.userLoadErrorMessage)
                        setConfirmButton(StringResolver.getString(context, Strings.retry)) {
                            // Retry starts a fresh load. The cancel button has no action, so the
                            // form keeps whatever it already shows.
                            loadUser()
                        }
                        setCancelButton(StringResolver.getString(context, Strings.cancel))
                    }

                    formView.alertHandler = alert
                })
    }

    /**
     * Does not contact the server. It copies the picked image into a local file on the IO
     * dispatcher and previews it in the form; the network upload happens later, when save is
     * pressed.
     */
    private fun uploadPickedImage(imageUri: Uri) {
        formView.isLoading = true
        imageUploadJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                chosenImageFile = imagePicker.copyUriToImageFile(context, imageUri)
                imagePicker.deleteCameraFile()
                // The view is updated on the Main dispatcher, because the copy runs on IO.
                withContext(Dispatchers.Main) {
                    formView.chosenImageFile = chosenImageFile
                }
            }
            catch(e: Exception) {
                e.printStackTrace()
                // A cancellation, such as the one onDestroy sends, is only printed; any other
                // failure shows an error dialog on the main thread.
                if (e !is CancellationException) {
                    GlobalScope.launch(Dispatchers.Main) {
                        formView.alertHandler = DialogState().apply {
                            title = StringResolver.getString(context, Strings.imageUploadErrorTitle)
                            text = StringResolver.getString(context, Strings.imageUploadErrorMessage)
                            setConfirmButton(StringResolver.getString(context, Strings.ok))
                        }
                    }
                }
            }
            finally {
                // Runs on success, failure and cancellation alike, so the loading state is always
                // cleared on Main.
                imageUploadJob = null
                GlobalScope.launch(Dispatchers.Main) {
                    formView.isLoading = false
                }
            }
        }
    }

    private fun openCamera() {
        // When permission is missing, the request's result returns through
        // onRequestPermissionsResult, which calls openCamera again once it is granted.
        if (!context.isPermissionGranted(cameraPermission)) {
            activity.requestPermissions(cameraPermissions, permissionRequestCode)
        }
        else {
            // The cast requires the hosting activity to be an AppCompatActivity.
            imagePicker.launchCamera(activity as AppCompatActivity)
        }
    }

    private fun showPermissionRationale(permissions: Array<String>, title: String, message: String) {
        val alert = DialogState().apply {
            this.title = title
            text = message
            if (activity.hasAllPermissions(permissions)) {
                // Ask for the permission again
                setConfirmButton(StringResolver.getString(context, Strings.askAgain)) {
                    openCamera()
                }
            }
            else {
                // Let the user grant the permission from the app settings
                setConfirmButton(StringResolver.getString(context, Strings.openSettings)) {
                    AppSettingsOpener.openAppSettings(context)
                }
            }
            // Cancelling the rationale leaves the edit screen altogether, not just the dialog.
            setCancelButton(StringResolver.getString(context, Strings.cancel)) {
                navigator?.goBack()
            }
        }
        formView.alertHandler = alert
    }

    private fun saveClicked() {
        val linkedInUrl = formView.linkedInUrlTextValue.text
        val linkedInUrlIsValid = linkedInUrl.isBlank() || (linkedInUrl.startsWith("http") && linkedInUrl.contains("linkedin.com/"))

        // The URL is checked only when fields were edited, because without edits no field data is
        // submitted.
        if (formChanged && !linkedInUrlIsValid) {
            val alert = DialogState().apply {
                title = StringResolver.getString(context, Strings.invalidLinkedInUrlTitle)
                text = context.getString(Strings.invalidLinkedInUrlMessage, StringResolver.getString(context, Strings.linkedInLabel))
                setConfirmButton(StringResolver.getString(context, Strings.ok))
            }
            formView.alertHandler = alert
            return
        }

        // The picture takes priority. Its success handler goes on to submitProfile when fields
        // were edited, so both are saved one after the other.
        if (chosenImageFile != null) {
            uploadChosenImage()
        }
        else if (formChanged) {
            submitProfile()
        }
        else {
            // Nothing changed, just go back
            navigator?.goBack()
        }
    }

    private fun submitProfile() {
        // Only these keys are sent. Names, member number, email, birthday and membership status
        // are filled in by fillForm but are not part of the update.
        val submitUser = jsonObjectOf(
                "address" to formView.addressTextValue.text,
                "postcode" to formView.postCodeTextValue.text,
                "city" to formView.cityTextValue.text,
                "phone" to formView.phoneNumberTextValue.text,
                "study" to formView.studyTextValue.text,
                "showEmail" to formView.showEmailValue,
                "showPhone" to formView.showPhoneValue,
                "showStudy" to formView.showStudyValue,
                "showAddress" to formView.showAddressValue,
                "showBirthday" to formView.showBirthdayValue,
                "showMembershipStatus" to formView.showMembershipStatusValue,
                "showArrivalYear" to formView.showArrivalYearValue,
                "linkedInUrl" to formView.linkedInUrlTextValue.text,
                "instagramUrl" to formView.instagramUrlTextValue.text,
                "facebookUrl" to formView.facebookUrlTextValue.text,
                "xUrl" to formView.xUrlTextValue.text,
                "snapchatUrl" to formView.snapchatUrlTextValue.text)

        // Company and expertise are added only for the alumnus role; fillForm fills those fields
        // only for a LegacyUser.
        if (UserRole.currentRole == UserRole.ALUMNUS) {
            submitUser.put("company", formView.companyTextValue.text)
            submitUser.put("expertise", formView.expertiseTextValue.text)
        }

        submitRequest?.cancel()
        formView.isLoading = true
        submitRequest = UserUpdateRequest(
                submitUser,
                onSuccess = { updatedUser ->
                    formView.isLoading = false
                    ListenerRegistry.listeners[MemberProfile::class]?.forEach { listener ->
                        (listener as ((List<MemberProfile>) -> Unit)).invoke(arrayOf(updatedUser).toList())
                    }
                    // Profile screens that are not showing reload when they come back.
                    EventBus.emit(RefreshEvent())
                    val alert = DialogState().apply {
                        title = StringResolver.getString(context, Strings.profileSavedTitle)
                        text = StringResolver.getString(context, Strings.profileSavedMessage)
                        setConfirmButton(StringResolver.getString(context, Strings.ok)) {
                            navigator?.goBack()
                        }
                    }
                    formView.alertHandler = alert
                },
                onFailure = {
                    formView.isLoading = false

                    val alert = DialogState().apply {
                        title = StringResolver.getString(context, Strings.profileSaveErrorTitle)
                        text = StringResolver.getString(context, Strings.profileSaveErrorMessage)
                        setConfirmButton(StringResolver.getString(context, Strings.retry)) {
                            // Retry rebuilds the JSON, so it sends the form values as they are at
                            // that moment.
                            submitProfile()
                        }
                        setCancelButton(StringResolver.getString(context, Strings.cancel))
                    }
                    formView.alertHandler = alert
                })
    }

    private fun uploadChosenImage() {
        // Returns without doing anything when no picture has been chosen.
        val file = chosenImageFile ?: return

        uploadRequest?.cancel()
        formView.isLoading = true

        uploadRequest = ProfilePictureUploadRequest(
                file,
                onSuccess = {
                    onImageUploaded()

                    if (formChanged) {
                        // isLoading stays true through this chained call; submitProfile's own
                        // handlers clear it.
                        submitProfile()
                    }
                    else {
                        // Only the image changed and it is saved
                        formView.isLoading = false

                        val alert = DialogState().apply {
                            title = StringResolver.getString(context, Strings.imageSavedTitle)
                            text = StringResolver.getString(context, Strings.imageSavedMessage)
                            setConfirmButton(StringResolver.getString(context, Strings.ok)) {
                                navigator?.goBack()
                            }
                        }
                        formView.alertHandler = alert
                    }
                },
                onFailure = {
                    formView.isLoading = false

                    val alert = DialogState().apply {
                        title = StringResolver.getString(context, Strings.imageUploadErrorTitle)
                        text = StringResolver.getString(context, Strings.imageUploadErrorMessage)
                        setConfirmButton(StringResolver.getString(context, Strings.retry)) {
                            // Retry uploads the same local file again.
                            uploadChosenImage()
                        }
                        setCancelButton(StringResolver.getString(context, Strings.cancel))
                    }
                    formView.alertHandler = alert
                })
    }

    /**
     * Does nothing while user is null. It runs on show and again after each successful load, each
     * time overwriting any edits in the view.
     */
    private fun fillForm() {
        user?.let {
            formView.user = it
            formView.firstNameTextValue = TextFieldValue(it.firstName)
            formView.prefixTextValue = TextFieldValue(it.prefix)
            formView.lastNameTextValue = TextFieldValue(it.lastName)
            formView.memberNumberTextValue = TextFieldValue(it.memberNumber)
            // A missing membership status is shown as empty text.
            formView.membershipStatusTextValue = TextFieldValue(it.membershipStatus?.title ?: "")
            formView.showMembershipStatusValue = it.showMembershipStatus
            // A missing year, or one that is zero or below, is shown as empty text. For example, 0
            // becomes "" and 2019 becomes "2019".
            val arrivalYearValue = it.arrivalYear?.let { year ->
                if (year > 0) year.toString() else null
            }
            formView.arrivalYearTextValue = TextFieldValue(arrivalYearValue ?: "")
            formView.showArrivalYearValue = it.showArrivalYear
            formView.birthdayTextValue = TextFieldValue(it.displayBirthday)
            // The stored epoch value is converted to an OffsetDateTime next to the display text.
            formView.birthdayOffsetDateTime = epochToOffsetDateTime(it.birthday)
            formView.showBirthdayValue = it.showBirthday
            formView.studyTextValue = TextFieldValue(it.study)
            formView.showStudyValue = it.showStudy
            formView.addressTextValue = TextFieldValue(it.address)
            formView.postCodeTextValue = TextFieldValue(it.postcode)
            formView.cityTextValue = TextFieldValue(it.city)
            formView.showAddressValue = it.showAddress
            formView.emailAddressTextValue = TextFieldValue(it.email)
            formView.showEmailValue = it.showEmail
            formView.phoneNumberTextValue = TextFieldValue(it.phone)
            formView.showPhoneValue = it.showPhone
            formView.showSocialsValue = it.showSocials
            formView.linkedInUrlTextValue = TextFieldValue(it.linkedInUrl)
            formView.instagramUrlTextValue = TextFieldValue(it.instagramUrl)
            formView.facebookUrlTextValue = TextFieldValue(it.facebookUrl)
            formView.xUrlTextValue = TextFieldValue(it.xUrl)
            formView.snapchatUrlTextValue = TextFieldValue(it.snapchatUrl)

            // Other profile types leave the company and expertise fields as they were.
            if (it is LegacyUser) {
                formView.companyTextValue = TextFieldValue(it.company)
                formView.expertiseTextValue = TextFieldValue(it.expertise)
            }
        }
    }
    override fun onDetach() {
        super.onDetach()
        // Drops any pending dialog when the screen detaches.
        formView.alertHandler = null
    }

    /**
     * A back press first closes an open picker sheet and counts as handled; only otherwise does
     * the base handling run.
     */
    override fun onBackPressed(): Boolean = when {
        formView.isShowingImagePickerBottomSheet ->  {
            formView.isShowingImagePickerBottomSheet = false
            true
        }
        else -> super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // imagePicker checks the result itself and calls back with a photo URI, which is then
        // copied locally by uploadPickedImage.
        imagePicker.onActivityResult(requestCode, resultCode, intent) { photoUri ->
            uploadPickedImage(photoUri)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels every request that may still be running. The copy job's cancellation reaches its
        // catch block as a CancellationException, so no dialog is shown.
        userRequest?.cancel()
        submitRequest?.cancel()
        uploadRequest?.cancel()
        imageUploadJob?.cancel()
        // Clears the picker's image directory once the screen is destroyed.
        imagePicker.clearImageDirectory(context)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            permissionRequestCode -> {
                // Checks the permission state on the context rather than reading grantResults.
                // When it is denied, a rationale dialog is shown instead.
                if (context.hasAllPermissionsGranted(cameraPermissions)) {
                    openCamera()
                }
                else {
                    showPermissionRationale(
                        cameraPermissions,
                        StringResolver.getString(context, Strings.cameraPermissionTitle),
                        StringResolver.getString(context, Strings.cameraPermissionMessage)
                    )
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
