/*
 * Likes or unlikes one item as soon as it is constructed, then updates the tracked count and calls
 * back on the main thread.
 */
package app.banner

import app.core.AppConfig
import app.core.ItemCountTracker
import app.core.LikeCommentItem
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.toRequestBody
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LikeCommentRequest(
    private val likeCommentItem: LikeCommentItem,
    private val liking: Boolean = !likeCommentItem.liked,
    private val reload: Boolean = true, // 控制刷新点赞评论计数
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
) : BaseRequest() {
    override fun buildRequest(): Request {
        // Liking sends PUT with an empty JSON object to likesUrl; unliking sends DELETE to
        // likesUrl + "/me".
        return if (liking) {
            Request.Builder()
                .url(AppConfig.urls.apiUrlWithPath(likeCommentItem.likesUrl))
                .put(JSONObject().toRequestBody())
                .build()
        } else {
            Request.Builder()
                .url(AppConfig.urls.apiUrlWithPath(likeCommentItem.likesUrl + "/me"))
                .delete()
                .build()
        }
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) { onFailure() }
    }

    override suspend fun handleResponse(response: Response) {
        withContext(Dispatchers.Main) {
            // With reload = false only onSuccess runs and ItemCountTracker is not toggled.
            if (reload) ItemCountTracker.toggle(likeCommentItem)
            onSuccess()
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) { onFailure() }
    }

    /**
     * Drops the base body-null check, so any 2xx status counts as success even with no body.
     */
    override fun isSuccessful(response: Response): Boolean {
        return response.isSuccessful
    }

    // 固定请求转换
    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        execute()
    }
}
