/*
 * Downloads an image by URL with Coil, turns it into a Bitmap and writes it as a JPEG at quality
 * 90, either to a File or to a content Uri. Both save methods first load the bitmap, then open the
 * stream, hand it to compressBitmap and close it in a finally block, whether compression succeeded
 * or threw. Compression runs on Dispatchers.IO inside a suspendCancellableCoroutine, so callers
 * suspend until the write finishes or fails.
 */
package app.core

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.graphics.drawable.toBitmap
import app.util.android.closeQuietly
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class ImageSaver {

    suspend fun saveToFile(context: Context, imageUrl: String, file: File): File {
        val bitmap = loadBitmap(context, imageUrl)

        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(file)
            compressBitmap(bitmap, outputStream)
        } finally {
            closeQuietly(outputStream)
        }

        return file
    }

    suspend fun saveToUri(context: Context, imageUrl: String, fileUri: Uri) {
        val bitmap = loadBitmap(context, imageUrl)

        var outputStream: OutputStream? = null
        try {
            // openOutputStream can return null; that case is passed on and surfaces as the
            // IllegalStateException from the check in compressBitmap.
            outputStream = context.contentResolver.openOutputStream(fileUri)
            compressBitmap(bitmap, outputStream)
        } finally {
            closeQuietly(outputStream)
        }
    }

    suspend fun loadBitmap(context: Context, imageUrl: String): Bitmap {
        val request = coil.request.ImageRequest.Builder(context)
            .data(imageUrl)
            .build()

        // Image loader without any caching
        val imageLoader = coil.ImageLoader.Builder(context)
            .memoryCachePolicy(coil.request.CachePolicy.DISABLED)
            .diskCachePolicy(coil.request.CachePolicy.DISABLED)
            .build()

        val result = imageLoader.execute(request)
        // When the result carries no drawable, the load fails with IllegalStateException rather
        // than returning an empty bitmap.
        val drawable = result.drawable
            ?: throw IllegalStateException("Drawable should not be null")
        return drawable.toBitmap()
    }

    suspend fun compressBitmap(bitmap: Bitmap, outputStream: OutputStream?) {
        coroutineScope {
            suspendCancellableCoroutine {
                // On cancellation the stream is closed at once, before the callers' finally blocks
                // close it again.
                it.invokeOnCancellation { closeQuietly(outputStream) }

                // This job is a child of coroutineScope, so compressBitmap returns only after it
                // ends, and the suspended coroutine resumes with Unit or with the caught
                // exception.
                launch(Dispatchers.IO) {
                    try {
                        check(outputStream != null) { "FileOutputStream should not be null right now" }

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                        it.resume(Unit)
                    } catch (throwable: Exception) {
                        it.resumeWithException(throwable)
                    }
                }
            }
        }
    }
}
