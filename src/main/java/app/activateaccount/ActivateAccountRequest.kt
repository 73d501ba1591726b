/*
 * Posts an email and a data-usage consent flag as a JSON body to the activate-user endpoint, and
 * reports the outcome through two callbacks that run on the main dispatcher. Creating an instance
 * sends the request, because the init block adds the user-header interceptor and then calls
 * execute().
 */
package app.activateaccount

import app.banner.BaseRequest
import app.core.AppConfig
import app.network.InterceptorFactory
import app.util.android.jsonObjectOf
import app.util.toRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

/**
 * Can be tested with Postman by setting
 * url: AppConfig.membersTheme.apiUrlWithPath("activate-user")
 * method: POST
 * params/parameter body type:
 * {
 *     "email": "email",
 *     "hasAcceptedDataUsage": true
 * }
 */
class ActivateAccountRequest(
    private val email: String,
    private val hasAcceptedDataUsage: Boolean,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
) : BaseRequest() {

    init {
        // The interceptor is appended before execute() so it is already in requestTransforms when
        // the request is built and sent.
        requestTransforms += InterceptorFactory.userHeaderInterceptor(context)
        execute()
    }

    override fun buildRequest(): Request =
        Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath("activate-user"))
            .post(
                jsonObjectOf(
                    "email" to email,
                    "hasAcceptedDataUsage" to hasAcceptedDataUsage,
                ).toRequestBody()
            )
            .build()

    /**
     * A failure here and an invalid response both end in onFailure, switched to Dispatchers.Main
     * so the caller's callback runs on the main thread.
     */
    override suspend fun onError(e: Exception) = withContext(Dispatchers.Main) { onFailure() }

    override suspend fun handleResponse(response: Response) {
        try {
            // The body is closed without being read, so reaching this method is enough to report
            // success.
            response.body?.close()
            withContext(Dispatchers.Main) { onSuccess() }
        } catch (e: JSONException) {
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) =
        withContext(Dispatchers.Main) { onFailure() }
}
