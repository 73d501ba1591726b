/*
 * Builds and posts a push notification as soon as it is constructed. The constructor registers
 * header, token and unauthorized-response transforms, then calls execute, which uses buildRequest
 * to post a JSON body to the push endpoint. Outcomes call the matching callback on the main
 * dispatcher.
 */
package app.push

import app.banner.BaseRequest
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.toRequestBody
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import news.NewsItem
import org.json.JSONObject
import app.filter.PushTargetFilter as TargetFilter

class SendPushRequest(
    private val title: String,
    private val targetFilters: List<TargetFilter>,
    private val message: String,
    private val newsItem: NewsItem?,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        // The transforms are added before this call so they apply to this request, and creating
        // the object is enough to send it.
        execute()
    }

    override fun buildRequest(): Request {
        val entityJsonObject = JSONObject()

        entityJsonObject.put("title", title)
        // With filters A, B and C, the body gets target A and targetId C, and B is never sent.
        entityJsonObject.put("target", targetFilters.firstOrNull()?.key())

        // A target id is only sent when more than one filter is given
        val targetFiltersReal = if (targetFilters.size > 1) targetFilters else null

        if (targetFiltersReal != null) {
            targetFiltersReal.lastOrNull()?.let {
                entityJsonObject.put("targetId", it.key())
            }
        }

        entityJsonObject.put("message", message)

        // The news item is sent by id only, and the key is left out when there is none.
        if (newsItem != null) {
            entityJsonObject.put("newsItem", newsItem.id)
        }

        return Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath("push"))
            .post(entityJsonObject.toRequestBody())
            .build()
    }

    /**
     * Errors and invalid responses both end in onFailure, so the caller cannot tell them apart.
     */
    override suspend fun onError(e: Exception) = withContext(Dispatchers.Main) {
        onFailure()
    }

    override suspend fun handleResponse(response: Response) = withContext(Dispatchers.Main) {
        onSuccess()
    }

    override suspend fun handleInvalidResponse(response: Response) = withContext(Dispatchers.Main) {
        onFailure()
    }
}
