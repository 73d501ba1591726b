/*
 * Adds a file as a multipart form part under the key. The part uses the file's own name and the
 * given media type, which defaults to JPEG.
 */
package network.params

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

data class MultipartImageParameter(
        private val key: String,
        private val file: File?,
        private val fileType: String = "image/jpeg") : Parameter {

    override fun addTo(builder: MultipartBody.Builder) {
        // A null file adds nothing.
        file?.let {
            builder.addFormDataPart(
                key, it.name, it.asRequestBody(fileType.toMediaTypeOrNull())
            )
        }
    }
}
