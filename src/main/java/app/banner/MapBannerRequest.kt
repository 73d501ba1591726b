/*
 * Fetches the map banner with user header and auth token interceptors plus an unauthorized
 * handler, and passes the caller a Logo built from the body, or null on a 404; other invalid
 * responses call the failure callback, and every callback runs on the main dispatcher.
 */
package app.banner

import app.content.Logo
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.jsonObject
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException

class MapBannerRequest(
    private val onSuccess: (Logo?) -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        // Transforms are added before execute() so the first request already carries them.
        execute()
    }

    override fun buildRequest(): Request {
        return Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath("mapBanner"))
            .get()
            .build()
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }

    override suspend fun handleResponse(response: Response) {
        try {
            // A JSONException from reading the body or building the Logo is routed to
            // handleInvalidResponse instead of escaping.
            val jsonObject = response.body!!.jsonObject()
            withContext(Dispatchers.Main) { onSuccess(Logo(jsonObject)) }
        } catch (e: JSONException) {
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) {

            // Special case: 404 is reported as success without a banner
            if(response.code == 404) {
                onSuccess(null)
            } else {
                onFailure()
            }

        }
    }

}
