package app.banner

import app.core.AppConfig
import app.core.ItemCountTracker
import app.core.LikeCommentItem
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.toJsonRequestBody
import dh.a0_2
import dh.c0_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LikeCommentRequest(
    private val likeCommentItem: LikeCommentItem,
    private val liking: Boolean = !likeCommentItem.isLiked,
    private val reload: Boolean = true, // 控制刷新点赞评论计数
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
) : BaseRequest() {
    override fun buildRequest(): a0_2 {
        // Liking sends an empty JSON object to likePath. Unliking targets likePath + "/me"
        // instead.
        return if (liking) {
            a0_2.a_2()
                .r(AppConfig.getInstance().apiUrl(likeCommentItem.likePath))
                .m(JSONObject().toJsonRequestBody())
                .b()
        } else {
            a0_2.a_2
                .e(
                    a0_2.a_2()
                        .r(AppConfig.getInstance().apiUrl(likeCommentItem.likePath + "/me")),
                    null, 1, null
                )
                .b()
        }
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) { onFailure() }
    }

    override suspend fun handleResponse(response: c0_2) {
        withContext(Dispatchers.Main) {
            // Counts are toggled only when reload is true. This happens on Main, before onSuccess.
            if (reload) ItemCountTracker.toggle(likeCommentItem)
            onSuccess()
        }
    }

    override suspend fun handleInvalidResponse(response: c0_2) {
        withContext(Dispatchers.Main) { onFailure() }
    }

    /**
     * Only A() is checked, because handleResponse never reads b().
     */
    override fun isSuccessful(response: c0_2): Boolean {
        return response.A()
    }

    // 固定请求转换
    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        execute()
    }
}
