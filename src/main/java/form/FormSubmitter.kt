/*
 * Sends a form submission as a multipart POST and reports the outcome through two callbacks.
 * Constructing the object registers header, token and unauthorized-response transforms on the
 * inherited lists and then starts the request. The overridden hooks build the body and turn
 * success, invalid responses and errors into onSuccess or onFailure on the main thread.
 */
package form

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.core.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.banner.BaseRequest

class FormSubmitter(
        private val formId: String,
        private val body: Map<String, Any?>,
        private val endpoint: String? = null,
        private val onSuccess: () -> Unit,
        private val onFailure: () -> Unit
    ) : BaseRequest() {

    /**
     * The transforms are added before execute() so they are already registered when it runs, and
     * because execute runs from init, the request starts as soon as the object is constructed.
     */
    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        execute()
    }

    override fun buildRequest(): Request {
        val postBody = MultipartBody.Builder().setType(MultipartBody.FORM)
        // Each body entry becomes one form field. A File goes as a file part labelled image/jpeg
        // whatever its extension, Int, Boolean and JSON values go as their string form, and null
        // or any other type, such as Long or Double, is sent as an empty field rather than
        // dropped.
        for ((key, value) in this.body) {
            if (value is File) {
                postBody.addFormDataPart(key, value.name, value.asRequestBody("image/jpeg".toMediaType()))
            } else when (value) {
                is String -> postBody.addFormDataPart(key, value)
                is Int -> postBody.addFormDataPart(key, value.toString())
                is Boolean -> postBody.addFormDataPart(key, value.toString())
                is JSONObject -> postBody.addFormDataPart(key, value.toString())
                is JSONArray  -> postBody.addFormDataPart(key, value.toString())
                else -> postBody.addFormDataPart(key, "")
            }
        }
        val requestBody = postBody.build()

        // A non-null endpoint replaces the default path entirely; with endpoint null and formId
        // "42" the path given to apiUrlWithPath is forms/42/submit.
        return Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath(endpoint ?: "forms/$formId/submit"))
            .post(requestBody)
            .build()
    }

    override suspend fun onError(e: Exception) = withContext(Dispatchers.Main) {
        onFailure.invoke()
    }

    override suspend fun handleResponse(response: Response) {
        // Only a JSONException thrown while onSuccess runs is caught here; it routes the response
        // to handleInvalidResponse, so onFailure is called after onSuccess has already started.
        try {
            withContext(Dispatchers.Main) {
                onSuccess.invoke()
            }
        }
        catch (exception: JSONException) {
            exception.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) = withContext(Dispatchers.Main) {
        onFailure.invoke()
    }

}
