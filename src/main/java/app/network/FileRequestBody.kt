/*
 * Streams a file to OkHttp as a request body, chunk by chunk, and reports the fraction sent after
 * each chunk. The length comes from the file on disk, and progress is only reported when that
 * length is above zero.
 */
package app.network

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import java.io.File

/**
 * Request body that streams [file] and reports the share written so far (0..1) to [progress].
 */
class FileRequestBody(
    private val file: File,
    private val progress: (Float) -> Unit,
    private val contentType: String,
) : RequestBody() {

    /**
     * A content type that cannot be parsed gives null, so the body then has no media type.
     */
    override fun contentType(): MediaType? = contentType.toMediaTypeOrNull()

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var written = 0L
        file.source().use { source ->
            while (true) {
                // Moves up to 8192 bytes straight into the sink's buffer; -1 means the file is
                // used up.
                val read = source.read(sink.buffer, 8192)
                if (read == -1L) break
                written += read
                sink.flush()
                // For a 20000-byte file read in full chunks, this reports 0.41, then 0.82, then
                // 1.0.
                if (total > 0) progress(written.toFloat() / total)
            }
        }
    }
}
