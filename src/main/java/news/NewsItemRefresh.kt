package news

import app.banner.BaseRequest
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.jsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

/**
 * Loads one news item by id (GET news/{id}). The request starts on construction, and both
 * callbacks run on the main thread.
 */
class NewsItemRefresh(
    private val itemId: String,
    private val onSuccess: (NewsItem) -> Unit,
    private val onFailure: () -> Unit,
) : BaseRequest() {

    init {
        requestTransforms += InterceptorFactory.userHeaderInterceptor(context)
        requestTransforms += InterceptorFactory.authTokenInterceptor(context)
        responseTransforms += UnauthorizedHandlerProvider.unauthorizedHandler(context)

        execute()
    }

    override fun buildRequest(): Request {
        return Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath("news/$itemId"))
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
            val item = NewsItem(response.body!!.jsonObject())
            withContext(Dispatchers.Main) {
                onSuccess(item)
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
