/*
 * Fetches the house banner as soon as it is constructed and reports the result through callbacks
 * on the main thread. The callback gets a parsed Thumbnail, or null when the server answers 404,
 * and onFailure runs for any other error.
 */
package app.banner

import app.content.Thumbnail
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.jsonObject
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException

class HouseBannerRequest(
    private val onSuccess: (Thumbnail?) -> Unit,
    private val onFailure: () -> Unit
): BaseRequest() {
    override fun buildRequest(): Request {
        return Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath("houseBanner"))
            .get()
            .build()
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) { onFailure() }
    }

    override suspend fun handleResponse(response: Response) {
        try {
            // The !! holds because the default isSuccessful() only routes here when the body is
            // non-null.
            val jsonObject = response.body!!.jsonObject()
            withContext(Dispatchers.Main) { onSuccess(Thumbnail(jsonObject)) }
        } catch (e: JSONException) {
            e.printStackTrace()
            // A JSON error on a 2xx response is not a 404, so it ends in onFailure().
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) {
            when (response.code) {
                404 -> {
                    onSuccess(null)
                }
                else -> {
                    onFailure()
                }
            }
        }
    }

    // 固定请求转换
    init {
        // Registered before execute() so the request carries the user header and auth token, and
        // unauthorized responses pass through the handler before isSuccessful() is checked.
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        execute()
    }
}
