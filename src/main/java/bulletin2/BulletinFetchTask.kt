/*
 * Loads one bulletin by id with a GET request and hands the parsed Bulletin to a callback. The
 * request starts from the constructor, after the header, token and unauthorized-response
 * transforms are added. Both callbacks run on the main dispatcher. Request errors and unparsable
 * bodies both end in onFailure.
 */
package bulletin2

import app.banner.BaseRequest
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.jsonObject
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException

class BulletinFetchTask(
    private val itemId: String,
    private val onSuccess: (Bulletin) -> Unit,
    private val onFailure: () -> Unit,
) : BaseRequest() {

    init {
        requestTransforms += InterceptorFactory.userHeaderInterceptor(context)
        requestTransforms += InterceptorFactory.authTokenInterceptor(context)
        responseTransforms += UnauthorizedHandlerProvider.unauthorizedHandler(context)

        // Runs last in init, so the transforms added above apply to this request.
        execute()
    }

    override fun buildRequest(): Request {
        // For itemId "42" the path is bulletin/42 under the configured API url.
        val url = AppConfig.urls.apiUrlWithPath("bulletin/$itemId")

        return Request.Builder()
            .url(url)
            .get()
            .build()
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure.invoke()
        }
    }

    override suspend fun handleResponse(response: Response) {
        // A JSONException from reading or parsing the body is handled as an invalid response,
        // which reports failure.
        try {
            val json = response.body!!.jsonObject()
            val item = Bulletin(json)

            withContext(Dispatchers.Main) {
                onSuccess.invoke(item)
            }
        } catch (e: JSONException) {
            e.printStackTrace()

            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) {
            onFailure.invoke()
        }
    }
}
