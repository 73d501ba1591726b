/*
 * Sends a DELETE for a single comment and reports the result through callbacks with no arguments.
 * As in the JSON variant, construction registers the header, auth and unauthorized hooks and then
 * calls execute(), so creating an instance starts the call. Both callbacks run on the Main
 * dispatcher.
 */
package app.comment

import app.banner.BaseRequest
import app.core.AppConfig
import app.core.LikeCommentItem
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

class LikeCommentRequest(
    private val comment: Comment,
    private val likeCommentItem: LikeCommentItem,
    private val onSuccess: () -> Unit,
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
            .url(AppConfig.urls.apiUrlWithPath("${likeCommentItem.commentsUrl}/${comment.id}"))
            .delete()
            .build()
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) { onFailure() }
    }

    /**
     * The response body is never read: reaching this method is enough to report success.
     */
    override suspend fun handleResponse(response: Response) {
        try {
            withContext(Dispatchers.Main) { onSuccess() }
        } catch (e: JSONException) {
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    /**
     * This only calls onFailure, and it runs on the Main dispatcher like the other callbacks.
     */
    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) { onFailure() }
    }
}
