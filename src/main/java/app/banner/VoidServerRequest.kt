/*
 * Sends a server request whose reply body is not read, calling a no-argument success callback on
 * the main dispatcher.
 */
package app.banner

import app.core.AppConfig
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

open class VoidServerRequest (
    baseUrl: String = AppConfig.urls.currentBaseUrl(),
    path: String,
    method: (Request.Builder, Any) -> Request.Builder,
    addDefaultTransforms: Boolean = true,
    body: JSONObject,
    private val onSuccess: () -> Unit,
    private val onFailure: (String, Int?) -> Unit
) : ServerRequest(
    baseUrl, path, method, addDefaultTransforms, body, { }, { onSuccess() }, onFailure
) {

    // Skips the parent's parsing; success is reported without touching the body.
    override suspend fun handleResponse(response: Response) {
        withContext(Dispatchers.Main) {
            onSuccess()
        }
    }

    // Any 2xx status counts as success, since OkHttp's isSuccessful checks the 200 to 299 range.
    override fun isSuccessful(response: Response): Boolean {
        return response.isSuccessful
    }

}
