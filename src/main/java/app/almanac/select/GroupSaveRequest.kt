/*
 * Posts a JSON array of groups to the groups API path and reports the outcome through two
 * callbacks on the main thread. Constructing it registers user-header and auth-token request
 * interceptors plus an unauthorized-response handler, then starts the call at once, so holding the
 * instance is only needed to cancel it.
 */
package app.almanac.select

import app.banner.BaseRequest
import app.core.ApiUrlBuilder
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.toRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException

class GroupSaveRequest(
    private val bodyJson: JSONArray,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
) : BaseRequest() {


    init {
        requestTransforms.add(
            InterceptorFactory.userHeaderInterceptor(context)
        )
        requestTransforms.add(
            InterceptorFactory.authTokenInterceptor(context)
        )
        responseTransforms.add(
            UnauthorizedHandlerProvider.unauthorizedHandler(context),
        )

        // Runs last in init so the interceptors added above are in place before the request is
        // built.
        execute()
    }

    override fun buildRequest(): Request {
        return Request.Builder()
            .url(
                AppConfig.urls.apiUrlWithPath(
                    "groups"
                )
            )
            .post(bodyJson.toRequestBody())
            .build()
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }

    /**
     * Calls onSuccess without reading the response body.
     */
    override suspend fun handleResponse(response: Response) {
        try {
            withContext(Dispatchers.Main) {
                onSuccess()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }
}
