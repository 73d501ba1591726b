/*
 * Fetches a single item over GET and passes the subclass-parsed object to onSuccess on the main
 * thread. handleResponse parses the body as one JSON object, and a JSONException there falls
 * through to handleInvalidResponse. That method turns a 404 into onSuccess(null) and any other
 * status into onFailure with the body text and status code.
 */
package app.banner

import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.jsonObject
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

abstract class SingleRequest(
    protected val onSuccess: (item: Any?) -> Unit,
    protected val onFailure: (message: String, statusCode: Int?) -> Unit,
) : BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))

        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
    }

    protected abstract val url: String
    protected abstract fun parseItem(json: JSONObject): Any?

    override fun buildRequest(): Request {

        return Request.Builder()
            .url(url)
            .get()
            .build()
    }

    /**
     * Exceptions raised before a response exists are reported with a null status code.
     */
    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure("Request local failure: ${e.localizedMessage}", null)
        }
    }

    override suspend fun handleResponse(response: Response) {

        try {
            val json = response.body!!.jsonObject()
            val item = parseItem(json)

            withContext(Dispatchers.Main) {
                onSuccess(item)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        // For 404 the body is not read at all; for other codes a failed read leaves null, which
        // prints as "null" in the message.
        val errorBody = if (response.code == 404) null else runCatching { response.body?.string() }.getOrNull()
        withContext(Dispatchers.Main) {
            // A missing item is reported as a successful empty result.
            if (response.code == 404) {
                onSuccess(null)
            } else {
                val errorResponse = errorBody
                val statusCode = response.code
                onFailure("Request server failure: $errorResponse", statusCode)
            }
        }
    }
}
