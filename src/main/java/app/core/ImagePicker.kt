/*
 * Lets an activity get an image either from a camera capture written to an app-private file or
 * from a gallery pick, and can re-encode any image URI as a downscaled JPEG file. The host
 * activity must pass its results to onActivityResult, which uses the request code to tell camera
 * results from gallery results. For the camera, takePhotoWithPermission asks for permission
 * through a one-shot launcher if needed, then launchCamera creates the target file and stores it
 * in cameraFile so the result handler can return its URI. Camera and copied files share one
 * directory, which clearImageDirectory empties.
 */
package app.core

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import androidx.core.net.toUri
import app.core.AppConfig
import app.resources.Strings
import app.util.android.AppSettingsOpener
import app.util.android.StringResolver
import app.util.android.closeQuietly
import app.util.android.hasAllPermissions
import app.util.android.isPermissionGranted
import app.util.deleteFilesInDirectory
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class ImagePicker {

    /**
     * Set by launchCamera before the camera starts and read by onActivityResult. Only the latest
     * capture is tracked, and only deleteCameraFile clears it.
     */
    private var cameraFile: File? = null
    /**
     * The launcher is registered on the registry directly rather than through the activity
     * lifecycle, so it has to be unregistered by hand, which cancelPermissionRequest does.
     */
    private var launcher: ActivityResultLauncher<String>? = null

    /**
     * These codes are the only way onActivityResult can tell camera results from gallery results.
     */
    private val cameraRequestCode = 9375
    private val pickRequestCode = 8354

    val cameraPermission = Manifest.permission.CAMERA
    val cameraPermissions = arrayOf(cameraPermission)

    private fun createImageFile(context: Context): File {
        // A random UUID in each name keeps repeated captures and copies from overwriting each
        // other. createNewFile makes an empty file so the camera has a path to write to.
        val file = File(getImageDirectory(context), "ImagePickerPhoto_${UUID.randomUUID()}.jpg")
        file.createNewFile()
        return file
    }

    private fun getImageDirectory(context: Context): File {
        val directory = File(context.filesDir, "imagepicker")
        // mkdirs runs on every call, so the directory exists even after it has been deleted.
        directory.mkdirs()
        return directory
    }

    fun requestCameraPermission(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        // The result callback unregisters the launcher before calling back, so a later request can
        // register the same key again.
        launcher = activity.activityResultRegistry.register("imagePicker", ActivityResultContracts.RequestPermission()) {
            result -> cancelPermissionRequest()
            callback(result)
        }
        launcher?.launch(cameraPermission)
    }

    suspend fun copyUriToImageFile(context: Context, uri: Uri) : File {
        val request = ImageRequest.Builder(context)
            .data(uri)
            .size(1800, 1800)
            .build()
        // Each call builds a new loader, and all caches are turned off so no copy of the user's
        // image is kept.
        val loader = ImageLoader.Builder(context)
            .diskCachePolicy(CachePolicy.DISABLED)
            .memoryCachePolicy(CachePolicy.DISABLED)
            .networkCachePolicy(CachePolicy.DISABLED)
            .build()
        // A failed load has no drawable here, so any failure becomes an IllegalStateException for
        // the caller.
        val drawable = loader.execute(request).drawable ?: throw IllegalStateException("Drawable should not be null")
        val bitmap = drawable.toBitmap()
        val file = createImageFile(context)
        bitmap.saveFile(file)
        return file
    }

    fun isCameraAvailable(context: Context): Boolean
        = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?, handleImage: (Uri) -> Unit) {
        // Cancelled or failed results are ignored, and an empty camera file stays until
        // deleteCameraFile or clearImageDirectory removes it.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            if (requestCode == cameraRequestCode) {
                // The camera writes to EXTRA_OUTPUT, so the result comes from the remembered file
                // as a file-scheme URI, not from the intent.
                cameraFile?.let {
                    handleImage(it.toUri())
                }
            } else if (requestCode == pickRequestCode) {
                // The gallery returns the chosen image as the intent's data, and a null result is
                // ignored.
                intent?.data?.let {
                    handleImage(it)
                }
            }
        }
    }

    fun launchCamera(activity: AppCompatActivity) {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            val file = createImageFile(activity)
            cameraFile = file
            // The authority must match the app's FileProvider, or getUriForFile throws.
            val authority = "${AppConfig.env.applicationId}.fileprovider"
            val uri = FileProvider.getUriForFile(activity, authority, file)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // These flags give the camera app temporary read and write access to the content URI.
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            activity.startActivityForResult(cameraIntent, cameraRequestCode)
        } catch (exception: ActivityNotFoundException) {
            exception.printStackTrace()
            deleteCameraFile()
        }
    }

    fun takePhotoWithPermission(
        activity: AppCompatActivity,
        permissionNotGranted: (dialog: DialogState) -> Unit
    ) {
        if (!activity.isPermissionGranted(cameraPermission)) {
            requestCameraPermission(activity) { result ->
                if (activity.isPermissionGranted(cameraPermission)) {
                    launchCamera(activity)
                } else {
                    val dialog = DialogState()
                    dialog.title = StringResolver.resolve(activity, Strings.cameraPermissionTitle)
                    dialog.text = StringResolver.resolve(activity, Strings.cameraPermissionText)
                    // Depending on hasAllPermissions, the confirm button either restarts the whole
                    // flow or opens the app settings.
                    if (activity.hasAllPermissions(cameraPermissions)) {
                        dialog.setConfirmButton(StringResolver.resolve(activity, Strings.grantPermission)) {
                            takePhotoWithPermission(activity, permissionNotGranted)
                        }
                    } else {
                        dialog.setConfirmButton(StringResolver.resolve(activity, Strings.openSettings)) {
                            AppSettingsOpener.openAppSettings(activity)
                        }
                    }
                    dialog.setCancelButton(StringResolver.resolve(activity, Strings.cancel))
                    // The dialog is handed to the caller to show, because this class never
                    // displays it.
                    permissionNotGranted(dialog)
                }
            }
        } else launchCamera(activity)
    }

    fun pickFromGallery(activity: Activity) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        try {
            activity.startActivityForResult(intent, pickRequestCode)
        } catch (exception: ActivityNotFoundException) {
            exception.printStackTrace()
        }
    }

    fun clearImageDirectory(context: Context) {
        // cameraFile is not reset here, so it may point to a file that was deleted.
        getImageDirectory(context).deleteFilesInDirectory()
    }

    fun deleteCameraFile() {
        // With no pending file, this only leaves cameraFile null.
        cameraFile?.delete()
        cameraFile = null
    }

    fun cancelPermissionRequest() {
        launcher?.unregister()
        launcher = null
    }

    /**
     * coroutineScope makes the IO job below a child of the caller's coroutine, so cancelling the
     * caller cancels it too.
     */
    suspend fun Bitmap.saveFile(file: File) = coroutineScope {
        var stream: FileOutputStream? = FileOutputStream(file)
        try {
            // The caller is suspended until the IO job resumes the continuation with success or an
            // exception.
            suspendCancellableCoroutine<Unit> { continuation ->
                // Close the stream early when the save is cancelled
                continuation.invokeOnCancellation {
                    closeQuietly(stream)
                    stream = null
                }
                launch(Dispatchers.IO) {
                    try {
                        val output = stream ?: throw IllegalStateException("FileOutputStream should not be null right now")
                        // The image is encoded as JPEG at quality 80, whatever format the source
                        // bitmap had.
                        compress(Bitmap.CompressFormat.JPEG, 80, output)
                        continuation.resume(Unit)
                    } catch (e: Exception) {
                        continuation.resumeWithException(e)
                    }
                }
            }
        } finally {
            // This block runs after success, failure or cancellation, so the stream is always
            // released.
            closeQuietly(stream)
            stream = null
        }
    }

}
