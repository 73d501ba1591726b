/*
 * Posts a JSON object to the user update endpoint and hands the resulting MemberProfile, or a
 * failure, back to the caller. Construction alone sends the request: init adds user-header and
 * auth-token request transforms plus an unauthorized handler before calling execute. All callbacks
 * run on the main dispatcher.
 */
package app.personal

import app.banner.BaseRequest
import app.content.MemberProfile
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.jsonObject
import app.util.toRequestBody
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class UserUpdateRequest(
    private val bodyJson: JSONObject,
    private val onSuccess: (MemberProfile) -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))

        execute()
    }

    override fun buildRequest(): Request {
        return Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath("userupdate"))
            .post(bodyJson.toRequestBody())
            .build()
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }

    override suspend fun handleResponse(response: Response) {
        try {
            val json: JSONObject = response.body!!.jsonObject()
            val userModel = MemberProfile(json)

            withContext(Dispatchers.Main) {
                onSuccess(userModel)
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
