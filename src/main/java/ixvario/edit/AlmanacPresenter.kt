package ixvario.edit

import androidx.compose.foundation.lazy.LazyListState
import ixvario.Ixvario
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import app.almanac.DescriptionRequest
import app.almanac.EditIxvarioItemUser
import app.almanac.PhotoUploadRequest
import app.banner.BaseRequest
import app.banner.PagedListRequest
import app.core.AppConfig
import app.core.DialogState
import app.core.ImagePicker
import app.core.ListenerRegistry
import app.resources.Strings
import app.util.android.jsonObjectOf
import app.util.android.resolveString
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.IntSize
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AlmanacPresenter(
    val activity: AppCompatActivity,
    private val ixvarioItem: Ixvario,
) {
    private var membersRequest: BaseRequest? = null
    private var photoUploadRequest: PhotoUploadRequest? = null
    private var descriptionRequest: DescriptionRequest? = null
    /**
     * Zero means no successful fetch yet, so markStaleIfExpired treats the data as expired on any
     * call before the first load succeeds.
     */
    private var lastFetchTime: Long = 0L
    private var uploadJob: Job? = null
    /**
     * The data starts stale, so the first refreshIfStale call triggers a load when auto refresh is
     * enabled.
     */
    private var isStale: Boolean = true

    /**
     * The setting is read once when the presenter is built. Later config changes have no effect on
     * an existing presenter.
     */
    private val featureEnabled: Boolean = AppConfig.partSettings.ixvarioItemConfig.manageIxvarioItemUsersEnabled

    private val isSaving = mutableStateOf(false)

    private val isMembersLoading = mutableStateOf(false)

    private val isUploading = mutableStateOf(false)
    private val alertState = mutableStateOf<DialogState?>(null)
    private val isCameraOpen = mutableStateOf(false)

    /**
     * Like featureEnabled, this is read once at construction. It decides whether a stale mark
     * leads to a network load.
     */
    private var isAutoRefreshEnabled: Boolean = AppConfig.partSettings.ixvarioItemConfig.manageIxvarioItemUsersEnabled

    val membersList = mutableStateListOf<EditIxvarioItemUser>()

    /**
     * This is recomputed only when membersList changes, and it returns the subset whose
     * isVisible() is true at that moment.
     */
    private val visibleMembers = derivedStateOf { membersList.filter { it.isLinked } }

    private val title = mutableStateOf(ixvarioItem.imageUrl.orEmpty())
    private val pickedPhoto = mutableStateOf<File?>(null)

    private val descriptionState = mutableStateOf(TextFieldValue(ixvarioItem.description))
    private val photoPicker = ImagePicker()
    private var photoFile: File? = null
    private val lastUpdatedMillis = mutableStateOf(IntSize.Zero)
    private val contentPadding = mutableStateOf(IntSize.Zero)
    private val scrollState = LazyListState(0, 0)
    private var isDescriptionPending = false

    private var onAddMember: () -> Unit = NoOpAction
    private var onCancel: () -> Unit = NoOpHandler
    private var onSuccess: () -> Unit = NoOpHandler
    private var onMemberSelected: (EditIxvarioItemUser) -> Unit = IgnoreMemberCallback

    /**
     * Returns the activity context used for resource resolution.
     *
     * @return the activity as a Context used for showing dialogs and resolving strings
     */
    val context: Context
        get() = activity

    /**
     * Public access to the Ixvario item model.
     *
     * @return The current Ixvario item used by the presenter.
     */
    val almanacItem: Ixvario
        get() = ixvarioItem

    /**
     * Expose remote-manager member support for UI visibility checks.
     */
    val isFeatureEnabled: Boolean
        get() = featureEnabled

    /**
     * Uploads the currently selected photo file for the associated almanac item.
     *
     * Sets the uploading state, dispatches the upload via PhotoUploadRequest, forwards upload results
     * to local listeners, transitions to pending description submission when appropriate, and shows
     * success or failure dialogs on completion.
     */
    private fun uploadPhoto() {
        // With no photo stored this returns without touching the uploading flag or showing a
        // dialog. The same applies to a retry after the photo file has been cleared.
        val file = photoFile ?: return

        // The earlier request is cancelled before its reference is overwritten. Once the field is
        // replaced, release() could no longer reach the old request.
        photoUploadRequest?.cancel()

        setUploading(true)

        photoUploadRequest = PhotoUploadRequest(
            ixvarioItem.type,
            ixvarioItem.id,
            file,
            onSuccess = { updatedIxvario ->
                val items = listOf(updatedIxvario)
                if (items.isNotEmpty()) {
                    // The cast is not checked at runtime. It relies on every listener registered
                    // under Ixvario::class accepting a List<Ixvario>.
                    @Suppress("UNCHECKED_CAST")
                    (ListenerRegistry.listeners[Ixvario::class] as List<(List<Ixvario>) -> Unit>?)
                        ?.forEach { listener -> listener(items) }
                }

                if (isDescriptionPending) {
                    // The uploading flag stays true here, so progress is shown across both steps.
                    // submitDescription sets the flag again and clears it in its own success or
                    // error branch. The photo-success dialog is then skipped, and only the
                    // description dialog appears.
                    submitDescription()
                } else {
                    setUploading(false)
                    val dialog = DialogState()
                    dialog.title = resolveString(context, Strings.photoUploadedTitle)
                    dialog.text = resolveString(context, Strings.photoUploadedMessage)
                    // Confirming continues with onAddMember, the same action submit() falls back
                    // to when nothing is pending.
                    dialog.setConfirmButton(resolveString(context, Strings.ok)) { onAddMember() }
                    setAlertState(dialog)
                }
            },
            onError = {
                setUploading(false)
                val dialog = DialogState()
                dialog.title = resolveString(context, Strings.photoUploadFailedTitle)
                dialog.text = resolveString(context, Strings.photoUploadFailedMessage)
                dialog.setConfirmButton(resolveString(context, Strings.retry)) { uploadPhoto() }
                dialog.setCancelButton(resolveString(context, Strings.cancel))
                setAlertState(dialog)
            }
        )
    }

    /**
     * Submit the pending description to the server and update UI state accordingly.
     *
     * Dispatches the current description to the DescriptionRequest, clears uploading state on
     * success or error, forwards the updated item to local listeners on success, and
     * shows an alert dialog with appropriate title/text and actions.
     */
    private fun submitDescription() {
        // The payload is built from the description state when the call runs. A retry from the
        // error dialog therefore sends the text as it is at that moment, not the text that failed.
        val payload = jsonObjectOf("description" to descriptionState.value.text)

        descriptionRequest?.cancel()

        setUploading(true)

        descriptionRequest = DescriptionRequest(
            ixvarioItem.type,
            ixvarioItem.id,
            payload,
            onSuccess = { updatedIxvario ->
                setUploading(false)
                val items = listOf(updatedIxvario)
                if (items.isNotEmpty()) {
                    @Suppress("UNCHECKED_CAST")
                    (ListenerRegistry.listeners[Ixvario::class] as List<(List<Ixvario>) -> Unit>?)
                        ?.forEach { it(items) }
                }

                val dialog = DialogState()
                dialog.title = resolveString(context, Strings.descriptionSavedTitle)
                dialog.text = resolveString(context, Strings.descriptionSavedMessage)
                dialog.setConfirmButton(resolveString(context, Strings.ok)) { onAddMember() }
                setAlertState(dialog)
            },
            onError = {
                setUploading(false)
                val dialog = DialogState()
                dialog.title = resolveString(context, Strings.descriptionSaveFailedTitle)
                dialog.text = resolveString(context, Strings.descriptionSaveFailedMessage)
                dialog.setConfirmButton(resolveString(context, Strings.retry)) { submitDescription() }
                dialog.setCancelButton(resolveString(context, Strings.cancel))
                setAlertState(dialog)
            }
        )
    }

    /**
     * Fetches the list of members for the current ixvario from the remote API and updates the presenter's state.
     *
     * On success, clears and replaces the presenter's members list and updates the last-fetched timestamp.
     * On failure, presents an error dialog with retry and cancel actions.
     */
    private fun loadMembers() {
        membersRequest?.cancel()
        setMembersLoading(true)
        // The URL has the form <base>/<id>/manager/members. For example, an item with id 42 gives
        // "<base>/42/manager/members".
        membersRequest = PagedListRequest(
            pageSize = -1,
            requestUrlPath = ixvarioItem.type.apiPath + "/" + ixvarioItem.id + "/manager/members",
            parseItemFunction = { json: JSONObject ->
                EditIxvarioItemUser(json)
            },
            onSuccess = { _, items ->
                setLastFetchTime(System.currentTimeMillis())
                setMembersLoading(false)
                membersList.clear()
                membersList.addAll(items as List<EditIxvarioItemUser>)
            },
            onFailure = { message, _ ->
                setMembersLoading(false)
                val dialog = DialogState()
                dialog.title = resolveString(context, Strings.membersLoadFailedTitle)
                dialog.text = resolveString(context, Strings.membersLoadFailedMessage)
                dialog.setConfirmButton(resolveString(context, Strings.retry)) { loadMembers() }
                dialog.setCancelButton(resolveString(context, Strings.cancel))
                setAlertState(dialog)
            }
        )
    }

    private fun loadMembersIfEnabled() {
        // The stale mark is cleared even when auto refresh is off, so nothing is loaded and later
        // refreshIfStale calls do nothing. That lasts until markStaleIfExpired or setStale marks
        // the data stale again.
        isStale = false
        if (isAutoRefreshEnabled) {
            loadMembers()
        }
    }

    fun isUploading(): Boolean = isUploading.value

    fun isAutoRefreshEnabled(): Boolean = isAutoRefreshEnabled

    fun isMembersLoading(): Boolean = isMembersLoading.value

    fun isCameraOpen(): Boolean = isCameraOpen.value

    /**
     * Handles results returned from activity actions for image picking via the photo picker.
     *
     * If the photo picker produces a photo URI, launches importPhoto to import it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        photoPicker.onActivityResult(requestCode, resultCode, data) { photoUri ->
            importPhoto(photoUri)
        }
    }

    /**
     * Opens the photo picker UI or opens the camera flow depending on device capabilities.
     *
     * If the device has a camera, sets the camera-open state to true to show the embedded camera UI;
     * otherwise launches the gallery picker for the current activity.
     */
    fun openPhotoPicker() {
        // A device with a camera gets the embedded camera UI through isCameraOpen. Without one,
        // the gallery picker opens directly.
        if (photoPicker.isCameraAvailable(activity)) {
            setCameraOpen(true)
        } else {
            photoPicker.pickFromGallery(activity)
        }
    }

    /**
     * Releases resources and cancels any in-flight operations used by the presenter.
     *
     * Cancels pending member, description, and photo upload requests, cancels the current
     * photo upload job if present, cancels any pending photo picker permission request, and
     * clears temporary image files created by the picker.
     */
    fun release() {
        // Each in-flight piece is cancelled independently. Each one is null-safe, so release() can
        // be called before any request has started.
        membersRequest?.cancel()

        descriptionRequest?.cancel()

        photoUploadRequest?.cancel()

        uploadJob?.cancel()

        photoPicker.cancelPermissionRequest()

        photoPicker.clearImageDirectory(activity)
    }

    /**
     * Marks the current item as pending a description submission, indicating that
     * a subsequent photo upload should trigger a description submission instead
     * of a plain success flow.
     *
     * After calling this, [submitDescription] will be invoked once photo upload
     * completes.
     */
    fun markDescriptionPending() {
        // Nothing in this class resets the flag, so after this call every later successful photo
        // upload is followed by a description submission.
        isDescriptionPending = true
    }

    /**
     * Whether a description submission is pending.
     */
    fun isDescriptionPending(): Boolean = isDescriptionPending

    /**
     * Starts the photo picker's camera or permission flow; any alert it produces is shown
     * through the presenter's alert state.
     */
    fun showAlertDialog() {
        photoPicker.takePhotoWithPermission(activity) { dialog ->
            setAlertState(dialog)
        }
    }

    /**
     * Opens the gallery picker for the current activity.
     */
    fun requestCameraPermission() {
        photoPicker.pickFromGallery(activity)
    }

    /**
     * If the cached member data is marked stale, clears the stale flag and reloads members
     * when auto refresh is enabled.
     */
    fun refreshIfStale() {
        if (isStale) {
            isStale = false
            loadMembersIfEnabled()
        }
    }

    /**
     * Reloads the members list from the server and updates presenter state.
     *
     * Asynchronously fetches members and updates the presenter's last-fetched timestamp, members list,
     * and related UI flags; on failure, presents an alert with retry and cancel actions.
     */
    fun refreshMembers() {
        loadMembers()
    }

    /**
     * Triggers the presenter's primary submission flow.
     *
     * Uploads a selected photo if present, otherwise submits the pending description if marked,
     * or performs the add-member action if neither is pending.
     */
    fun submit() {
        // A photo takes precedence over the description. When both are present, the description is
        // still sent, because the upload success callback chains into submitDescription.
        when {
            photoFile != null -> uploadPhoto()
            isDescriptionPending -> submitDescription()
            else -> onAddMember()
        }
    }

    /**
     * Hides the current alert dialog by clearing the presenter's alert state.
     */
    fun dismissAlert() {
        setAlertState(null)
    }

    /**
     * Show the provided alert dialog by updating the presenter's alert state.
     *
     * @param dialog The [DialogState] to display as the current alert, or `null` to clear the active alert.
     */
    fun setAlertState(dialog: DialogState?) {
        alertState.value = dialog
    }

    /**
     * Returns the currently active alert dialog, or null if no alert is shown.
     */
    fun getAlertState(): DialogState? {
        return alertState.value
    }

    /**
     * Returns the presenter's title state value.
     */
    fun getTitle(): String {
        return title.value
    }

    /**
     * Replaces the presenter's currently picked photo file.
     *
     * @param pickedPhoto The file to set as the picked photo, or `null` to clear the selection.
     */
    fun setPickedPhoto(pickedPhoto: File?) {
        this.pickedPhoto.value = pickedPhoto
    }

    /**
     * Returns the File chosen by the user, or `null` if no photo has been picked.
     *
     * @return The picked photo File, or `null` when none is selected.
     */
    fun getPickedPhoto(): File? {
        return pickedPhoto.value
    }

    /**
     * Stores a running coroutine job for the photo-upload workflow so it can be cancelled later.
     *
     * @param job The coroutine job to associate with the upload operation, or null to remove the stored job.
     */
    fun setUploadJob(job: Job?) {
        uploadJob = job
    }

    /**
     * Set the saving state flag.
     *
     * @param saving `true` when a save operation is in progress, `false` otherwise.
     */
    fun setSaving(saving: Boolean) {
        isSaving.value = saving
    }

    /**
     * Update the presenter's content padding.
     *
     * @param padding The packed content padding value to store.
     */
    fun setContentPadding(padding: IntSize) {
        contentPadding.value = padding
    }

    /**
     * Retrieves the stored content padding.
     *
     * @return The packed content padding value.
     */
    fun getContentPadding(): IntSize {
        return contentPadding.value
    }

    /**
     * Stores the selected photo file for possible upload.
     *
     * @param photoFile The chosen photo file, or `null` to clear the selection.
     */
    fun setPhotoFile(photoFile: File?) {
        this.photoFile = photoFile
    }

    /**
     * Returns the selected photo file, or `null` if none is stored.
     */
    fun getPhotoFile(): File? {
        return photoFile
    }

    /**
     * Records the timestamp of the most recent data fetch for members.
     *
     * @param timestampMillis The fetch time in milliseconds since Unix epoch.
     */
    fun setLastFetchTime(timestampMillis: Long) {
        lastFetchTime = timestampMillis
    }

    /**
     * Update the presenter's uploading state and notify the UI.
     *
     * @param uploading `true` if a photo or data upload is in progress, `false` otherwise.
     */
    fun setUploading(uploading: Boolean) {
        isUploading.value = uploading
    }

    /**
     * Sets the presenter's staleness flag.
     *
     * @param stale `true` to mark the presenter as having outdated/stale data; `false` to mark it as fresh.
     */
    fun setStale(stale: Boolean) {
        isStale = stale
    }

    /**
     * Sets the action to run when the user chooses to add a member.
     *
     * @param onAddMember The function to invoke when adding a member.
     */
    fun setOnAddMember(onAddMember: () -> Unit) {
        this.onAddMember = onAddMember
    }

    /**
     * Sets the callback invoked when the UI is cancelled.
     *
     * @param onCancel A lambda invoked to handle a cancel action.
     */
    fun setOnCancel(onCancel: () -> Unit) {
        this.onCancel = onCancel
    }

    /**
     * Assigns a handler to run when the flow completes successfully.
     *
     * @param onSuccess A callable that will be invoked when the operation succeeds.
     */
    fun setOnSuccess(onSuccess: () -> Unit) {
        this.onSuccess = onSuccess
    }

    /**
     * Sets the callback invoked when a member is selected.
     *
     * @param onMemberSelected A function that handles a selected [EditIxvarioItemUser] member.
     */
    fun setOnMemberSelected(onMemberSelected: (EditIxvarioItemUser) -> Unit) {
        this.onMemberSelected = onMemberSelected
    }

    /**
     * Marks the presenter as stale when more than 30 minutes have elapsed since the last fetch.
     */
    fun markStaleIfExpired() {
        // The window is 30 * 60 * 1000 = 1,800,000 ms, which fits in Int and is widened for the
        // Long comparison. An age of exactly 30 minutes does not count as expired. This only ever
        // sets the flag and never clears it.
        if (System.currentTimeMillis() - lastFetchTime > 30 * 60 * 1000) {
            isStale = true
        }
    }

    /**
     * Update the presenter's loading state for members.
     *
     * @param isLoading `true` when member data is being fetched, `false` when loading has finished or hasn't started.
     */
    fun setMembersLoading(isLoading: Boolean) {
        isMembersLoading.value = isLoading
    }

    /**
     * Controls whether the embedded camera UI is shown.
     *
     * @param cameraOpen `true` to open the camera UI for capturing a photo, `false` to close/hide it.
     */
    fun setCameraOpen(cameraOpen: Boolean) {
        isCameraOpen.value = cameraOpen
    }

    /**
     * Stores a new packed value in the presenter's last-updated state.
     *
     * @param millis The packed value to store.
     */
    fun setLastUpdatedMillis(millis: IntSize) {
        lastUpdatedMillis.value = millis
    }

    /**
     * Returns the packed value held by the presenter's last-updated state.
     */
    fun getLastUpdatedMillis(): IntSize {
        return lastUpdatedMillis.value
    }

    /**
     * Retrieves the action invoked when the user chooses to add a member.
     *
     * @return The function to invoke when adding a member.
     */
    fun getOnAddMember(): () -> Unit {
        return onAddMember
    }

    /**
     * Retrieve the callback executed when the UI is cancelled.
     *
     * @return The function to invoke when a cancel action occurs.
     */
    fun getOnCancel(): () -> Unit {
        return onCancel
    }

    /**
     * Retrieves the action invoked when the almanac operation succeeds.
     *
     * @return The success callback.
     */
    fun getOnSuccess(): () -> Unit {
        return onSuccess
    }

    /**
     * Exposes the callback invoked when the presenter selects a member.
     *
     * @return The lambda called when a member is selected, accepting the selected [EditIxvarioItemUser].
     */
    fun getOnMemberSelected(): (EditIxvarioItemUser) -> Unit {
        return onMemberSelected
    }

    /**
     * The list of members that are visible as computed from the presenter's members list.
     *
     * @return The visible subset of the presenter's members list.
     */
    fun getVisibleMembers(): List<EditIxvarioItemUser> {
        return visibleMembers.value
    }

    fun getScrollState() = scrollState

    fun getPhotoPicker() = photoPicker

    /**
     * Access to the presenter's description state field.
     *
     * @return The state holding the almanac item's description text.
     */
    fun getDescriptionState(): MutableState<TextFieldValue> {
        return descriptionState
    }

    /**
     * Imports the picked photo from a content uri through the photo picker and records the resulting file.
     *
     * The import runs asynchronously on a background dispatcher and updates the presenter's state:
     * - sets the uploading flag while work is in progress,
     * - stores the imported File as the presenter's photo file,
     * - publishes the imported File as the picked photo on the main dispatcher,
     * - and updates a stored upload Job so callers can observe completion or cancel it.
     *
     * This method does not return a value; completion is communicated through presenter state and the stored uploadJob.
     */
    fun importPhoto(photoUri: Uri) {

        // The flag is set on the calling thread before the coroutine starts, so the UI shows
        // progress before the import begins.
        setUploading(true)

        // The import runs on the IO dispatcher because it reads the content uri and writes a file.
        // The job is kept in uploadJob so release() can cancel it.
        uploadJob = GlobalScope.launch(Dispatchers.IO) {
            try {

                val file = photoPicker.copyUriToImageFile(activity, photoUri)

                setPhotoFile(file)

                // The picker's cache file is cleared only after the media file has been produced
                // from it. If makeMediaFromUri throws, this step is skipped.
                photoPicker.deleteCameraFile()

                // The picked-photo state feeds the UI, so it is written on the main dispatcher
                // rather than from the IO thread.
                withContext(Dispatchers.Main) {
                    setPickedPhoto(photoFile)
                }

            } catch (exception: Exception) {
                // Any Exception is caught here, including the CancellationException raised when
                // release() cancels the job. photoFile then keeps its earlier value, and the
                // picked photo is not updated.
                exception.printStackTrace()
            } finally {

                // The stored job is cleared whether the import succeeded, failed or was cancelled.
                setUploadJob(null)

                // A fresh launch is used instead of withContext because this finally block also
                // runs after cancellation, and withContext inside a cancelled job would throw
                // before the flag is reset. The new GlobalScope job does not belong to the
                // cancelled one, so the uploading flag is always cleared.
                GlobalScope.launch(Dispatchers.Main) {
                    setUploading(false)
                }
            }
        }
    }

    /**
     * These default handlers keep every callback non-null. Invoking a callback before its setter
     * has been called does nothing.
     */
    private object NoOpAction : () -> Unit {
        override fun invoke() = Unit
    }

    private object NoOpHandler : () -> Unit {
        override fun invoke() = Unit
    }

    private object IgnoreMemberCallback : (EditIxvarioItemUser) -> Unit {
        override fun invoke(member: EditIxvarioItemUser) = Unit
    }
}
