package login

import app.banner.BaseRequest
import app.core.ApiUrlBuilder
import app.core.AppConfig
import app.network.InterceptorFactory
import app.util.accessToken
import app.util.android.getOptionalString
import app.util.android.getRequiredJsonObject
import app.util.android.jsonObjectOf
import app.util.currentMemberId
import app.util.getEncryptedPreferences
import app.util.readJsonObject
import app.util.toJsonRequestBody
import app.util.userFullName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

/**
 * Constructing an instance sends the request at once; the outcome is reported through onSuccess or
 * onFailure on the main thread.
 */
class LoginRequest(
    private val email: String,
    private val password: String,
    private val userScope: String,
    private val privacyPolicyAccepted: Boolean,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {
    init {
        // The header interceptor must be added before execute(), or the request is built without
        // it.
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        execute()
    }

    override fun buildRequest(): Request {

        val body = jsonObjectOf(
            "email" to email,
            "password" to password,
            "scope" to userScope,
            "privacyPolicy" to privacyPolicyAccepted
        ).toJsonRequestBody()

        return Request.Builder()
            .url(ApiUrlBuilder.buildUrl(AppConfig.membersTheme, "login"))
            .post(body)
            .build()
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }

    override suspend fun handleResponse(response: Response) {
        // A missing "data" or "member" object throws JSONException and ends in onFailure; the
        // optional token, id and name do not fail the login.
        try {
            val json = response.body!!.readJsonObject()
            val data = json.getRequiredJsonObject("data")
            val accessToken = data.getOptionalString("accessToken")
            val member = data.getRequiredJsonObject("member")
            val currentMemberId = member.getOptionalString("id")
            val fullName = member.getOptionalString("name")

            // Credentials are stored before onSuccess runs, so the callback can read them.
            context.getEncryptedPreferences().apply {
                accessToken(accessToken)
                currentMemberId(currentMemberId)
                userFullName(fullName)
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
