/*
 * Sends an authenticated HTTP DELETE for one news item as soon as the object is built, and reports
 * the outcome on the main dispatcher through two callbacks. The user-header, auth-token and
 * unauthorized-response transforms are added in init before execute() is called.
 */
package news2

import app.banner.BaseRequest
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import news.NewsItem
import org.json.JSONException

class NewsItemRequest(
    private val newsItem: NewsItem,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        // Starting in init means constructing the object fires the request; there is no separate
        // start call.
        execute()
    }

    /**
     * The URL is the API path news/ followed by the item id, so id 42 gives news/42.
     */
    override fun buildRequest(): Request =
        Request.Builder().url(AppConfig.urls.apiUrlWithPath("news/${newsItem.id}"))
            .delete()
            .build()

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }

    /**
     * The response body is not read here; reaching this method leads straight to onSuccess.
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

    /**
     * Errors and invalid responses both end in onFailure, so callers see a single failure path.
     */
    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }

}
