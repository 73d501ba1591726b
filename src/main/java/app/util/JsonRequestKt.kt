/*
 * Bridges OkHttp's callback API to coroutines and converts between response bodies, JSON values
 * and request bodies. await suspends until the enqueued call succeeds or fails, and it cancels the
 * call if the coroutine is cancelled. awaitString reads the body text on the IO dispatcher, and
 * jsonArray and jsonObject parse that text. The toRequestBody extensions serialise JSON with an
 * application/json media type for sending.
 */
package app.util

import app.util.android.currentCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun Call.await(): Response = suspendCancellableCoroutine<Response> { continuation ->
    continuation.invokeOnCancellation { cancel() }

    enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }

        // Non-2xx statuses also arrive here, so callers must check the response code themselves.
        override fun onResponse(call: Call, response: Response) {
            continuation.resume(response)
        }
    })
}

// Reads the body on the IO dispatcher
suspend fun ResponseBody.awaitString(): String = currentCoroutineScope().async(Dispatchers.IO) {
        string()
}.await()

suspend fun ResponseBody.jsonArray() = JSONArray(awaitString())

suspend fun ResponseBody.jsonObject() = JSONObject(awaitString())

fun JSONArray.toRequestBody(): RequestBody {
    return toString()
    .toRequestBody("application/json".toMediaType())
}

fun JSONObject.toRequestBody(): RequestBody {
    return toString()
    .toRequestBody("application/json".toMediaType())
}
