/*
 * Sends login credentials as a JSON POST to the member service's login path and reports the
 * outcome through two callbacks. When the response parses, the access token, member id and full
 * name are stored in encrypted preferences and onSuccess is called. A JSON parse failure, an
 * invalid response or a request error each end in onFailure. Both callbacks run on the main
 * dispatcher.
 */
package login

import app.banner.BaseRequest
import app.core.AppConfig
import app.network.InterceptorFactory
import app.util.saveAccessToken
import app.util.android.getOptionalString
import app.util.android.getRequiredJsonObject
import app.util.android.jsonObjectOf
import app.util.saveCurrentMemberId
import app.util.encryptedPreferences
import app.util.jsonObject
import app.util.toRequestBody
import app.util.saveUserFullName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

class LoginRequest(
    private val email: String,
    private val password: String,
    private val userScope: String,
    private val privacyPolicyAccepted: Boolean,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {
    init {
        // The header interceptor is added before execute() so it is already among the request
        // transforms when execute runs.
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        execute()
    }

    override fun buildRequest(): Request {

        val body = jsonObjectOf(
            "email" to email,
            "password" to password,
            "scope" to userScope,
            "privacyPolicy" to privacyPolicyAccepted
        ).toRequestBody()

        return Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath(AppConfig.urls.memberBaseUrl(), "login"))
            .post(body)
            .build()
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }

    override suspend fun handleResponse(response: Response) {
        try {
            // Any JSONException raised while parsing the body or reading these fields is caught
            // below and handled as an invalid response.
            val json = response.body!!.jsonObject()
            val data = json.getRequiredJsonObject("data")
            val accessToken = data.getOptionalString("accessToken")
            val member = data.getRequiredJsonObject("member")
            val currentMemberId = member.getOptionalString("id")
            val fullName = member.getOptionalString("name")

            // The three values are saved before onSuccess runs, so the callback can read them.
            context.encryptedPreferences.apply {
                saveAccessToken(accessToken)
                saveCurrentMemberId(currentMemberId)
                saveUserFullName(fullName)
            }
            withContext(Dispatchers.Main) { onSuccess() }
        } catch (e: JSONException) {
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) { onFailure() }
    }
}
