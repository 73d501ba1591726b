/*
 * Shows a list of image URLs in a zoomable viewer, opening on the page of the chosen URL, and lets
 * the user share or save the current image. The view is created lazily on first access and given
 * its settings and callbacks in onStart. Both picker choices go through startSaveFor, which does
 * the work on the IO dispatcher and switches to the main thread for UI changes. The running
 * coroutine is kept in shareJob so that onPause can cancel it.
 */
package app.imagezoom

import android.content.ContentValues
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import com.google.android.material.snackbar.Snackbar
import app.core.AppConfig
import app.core.ImageSaver
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen.VisibilityState
import app.resources.Strings
import app.util.android.PlatformChecks
import app.util.android.StringResolver

/**
 * When imageUrlToStartOn is left at its default, imageUrls must be non-empty, because first()
 * throws on an empty list.
 */
open class ImageViewerScreen(
    protected val imageUrls: List<String>,
    protected val imageUrlToStartOn: String = imageUrls.first(),
    private val showPageIndicator: Boolean = true,
    private val showShareButton: Boolean = false
) : ActivityAwareScreen() {
    
    /**
     * With a single image there is only one page, so this form always hides the page indicator.
     */
    constructor(imageUrl: String, showShareButton: Boolean = false) : this(listOf(imageUrl), showPageIndicator = false, showShareButton = showShareButton)
    
    /**
     * Holds the latest save or share coroutine; the coroutine clears it when it ends, and onPause
     * cancels it.
     */
    private var shareJob: Job? = null
    
    private val viewLazy = lazy {
        // indexOf gives -1 for a start URL that is not in imageUrls; the default start URL gives
        // index 0.
        ImageZoomScreenView(context, this, imageUrls.indexOf(imageUrlToStartOn))
    }
    
    private val imageSaver = ImageSaver()
    
    init {
        setVisibility2(VisibilityState.GONE)
    }
    
    protected open val imageViewer: ImageZoomScreenView
        get() = viewLazy.value
    
    override fun onDetach() {
        super.onDetach()
        imageViewer.alertHandler = null
    }
    
    override fun createView() = imageViewer
    
    override fun onPause() {
        super.onPause()
        // The work runs in GlobalScope, so it is not tied to this screen and only stops here
        // through an explicit cancel.
        shareJob?.cancel()
    }
    
    override fun onStart() {
        super.onStart()
        
        // These values are set again on every start, so the view always shows this screen's
        // constructor settings.
        imageViewer.imageUrls = imageUrls
        
        imageViewer.onBackButtonClicked = {
            navigator?.goBack()
        }
        
        imageViewer.showPageIndicator = showPageIndicator
        
        imageViewer.showShareButton = showShareButton
        
        // The share button only opens the picker sheet; the work itself starts from the picker's
        // share or download callback.
        imageViewer.onShareButtonClicked = {
            imageViewer.showingSharePickerBottomSheet = true
        }
        
        imageViewer.onSharePickerShareClicked = {
            startSaveFor(true)
        }
        
        imageViewer.onSharePickerDownloadClicked = {
            startSaveFor(false)
        }
    }
    
    // share = true shares the current image from a temp file, false saves it to the pictures collection
    private fun startSaveFor(share: Boolean) {
        imageViewer.isLoading = true
        shareJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                if(share) {
                    val folder = File(context.cacheDir, "imagepicker")
                    folder.mkdirs()
                    // A unique temp name keeps repeated shares from overwriting each other;
                    // deleteOnExit removes the file only when the process exits.
                    val file = File.createTempFile("tmp", ".jpg", folder)
                    file.deleteOnExit()
                    val result = imageSaver.saveToFile(context, imageUrls[imageViewer.currentPage], file)
                    withContext(Dispatchers.Main) {
                        imageViewer.isLoading = false
                        // The authority is the application id plus ".fileprovider"; getUriForFile
                        // throws if no provider with that authority is declared.
                        val uri = FileProvider.getUriForFile(activity, "${AppConfig.env.applicationId}.fileprovider", result)
                        ShareCompat.IntentBuilder(context).setType("image/jpeg").setStream(uri).startChooser()
                    }
                } else {
                    val contentResolver = context.contentResolver
                    val collection = if(PlatformChecks.isQOrLater()) MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    val folderName = StringResolver.resolve(context, Strings.folderName)
                    val content = ContentValues()
                    content.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folderName)
                    // The random UUID keeps display names unique, giving a name such as
                    // "<folder>_<uuid>.jpg".
                    content.put(MediaStore.MediaColumns.DISPLAY_NAME, "${folderName}_${UUID.randomUUID()}.jpg")
                    content.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    // Hidden from other apps until the image data has been written
                    content.put(MediaStore.MediaColumns.IS_PENDING, 1)
                    val now = System.currentTimeMillis()
                    // DATE_ADDED and DATE_MODIFIED are in seconds and DATE_TAKEN is in
                    // milliseconds, so only the first two are divided by 1000.
                    content.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000)
                    content.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000)
                    content.put(MediaStore.MediaColumns.DATE_TAKEN, now)
                    // A null insert becomes an exception, so the outer catch shows the error
                    // snackbar.
                    val imageUri = contentResolver.insert(collection, content) ?: throw NullPointerException("imageUri is null")
                    
                    try {
                        imageSaver.saveToUri(context, imageUrls[imageViewer.currentPage], imageUri)
                    } catch(e: Exception) {
                        // Deletes the pending row so that a failed write leaves no empty entry,
                        // then rethrows for the error snackbar.
                        contentResolver.delete(imageUri, null, null)
                        throw e
                    }
                    
                    // Clearing the values first means the update changes only IS_PENDING, which
                    // publishes the finished image.
                    content.clear()
                    content.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    contentResolver.update(imageUri, content, null, null)
                    
                    withContext(Dispatchers.Main) {
                        imageViewer.isLoading = false
                        Snackbar.make(imageViewer, Strings.savedMessage, Snackbar.LENGTH_LONG).setAction(Strings.openAction) {
                            val intent = Intent(Intent.ACTION_VIEW, imageUri)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        }.show()
                    }
                }
            } catch(e: Exception) {
                e.printStackTrace()
                // The error UI is posted as a separate GlobalScope coroutine on the main thread,
                // so it does not depend on the state of this job.
                GlobalScope.launch(Dispatchers.Main) {
                    imageViewer.isLoading = false
                    Snackbar.make(imageViewer, Strings.errorMessage, Snackbar.LENGTH_LONG).show()
                }
            } finally {
                // shareJob is cleared only if it still refers to this coroutine, so a newer job
                // started in the meantime stays tracked.
                if(shareJob === coroutineContext[Job]) shareJob = null
            }
        }
    }
}
