package app.util.android

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext

/**
 * A scope on the calling coroutine's context, so it is active exactly while the caller is.
 */
suspend fun currentCoroutineScope(): CoroutineScope = CoroutineScope(coroutineContext)

fun closeQuietly(closeable: Closeable?) {
    try {
        closeable?.close()
    } catch (ignored: IOException) {
    }
}

/**
 * Returns the number of bytes written. Neither stream is closed here.
 */
suspend fun InputStream.copyStream(output: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    val scope = currentCoroutineScope()
    var bytesCopied = 0L
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    // stop copying once the calling coroutine is no longer active
    while (bytes >= 0 && scope.isActive) {
        output.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
    }

    return bytesCopied
}
