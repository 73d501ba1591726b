/*
 * Asks the backend whether this build needs an update. Creating the object calls execute at once.
 * buildRequest posts the build version and the platform. handleResponse turns the JSON body into
 * an AppUpdate and hands it to onSuccess on the main thread. A missing body, a JSONException or an
 * error ends in onFailure.
 */
package app.startup

import app.banner.BaseRequest
import app.core.AppConfig
import app.util.android.getOptionalString
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredString
import app.util.android.jsonObjectOf
import app.util.jsonObject
import app.util.toRequestBody
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException

class AppVersionCheck(
    private val onSuccess: (AppUpdate) -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {

    init {
        execute()
    }

    override fun buildRequest(): Request {
        val body = jsonObjectOf(
            "buildVersion" to AppConfig.env.buildVersion,
            "platform" to "ANDROID"
        )

        return Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath("checkappversion"))
            .post(body.toRequestBody())
            .build()
    }

    override suspend fun handleResponse(response: Response) {
        try {
            // A null body is raised as a JSONException, so it takes the same invalid-response path
            // as bad fields.
            val json = response.body?.jsonObject()
                ?: throw JSONException("Empty body")

            val appUpdate = AppUpdate().apply {
                this.isUpdateAvailable = json.getRequiredBoolean("isUpdateAvailable")
                this.forceUpdate = json.getRequiredBoolean("forceUpdate")
                this.dialogText = json.getRequiredString("dialogText")
                this.dialogTitle = json.getRequiredString("dialogTitle")
                // Only the store URL is optional, so it can stay null even when an update is
                // available.
                this.appStoreUrl = json.getOptionalString("appStoreUrl")
            }

            withContext(Dispatchers.Main) {
                onSuccess(appUpdate)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            // The raw response goes on to handleInvalidResponse, which here only reports failure.
            handleInvalidResponse(response)
        }
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }
}
