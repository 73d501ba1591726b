/*
 * Sends a POST whose JSON body wraps the given comment array to the item's comments path, then
 * turns the reply into a Comment. Creating an instance starts the request: the constructor
 * registers the header, auth-token and unauthorized-response hooks and then calls execute(). A
 * parsed reply goes to onSuccess; errors and unparseable bodies go to onFailure. Both callbacks
 * are invoked on the Main dispatcher.
 */
package app.comment

import app.banner.BaseRequest
import app.core.AppConfig
import app.core.LikeCommentItem
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.jsonObject
import app.util.toRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LikeCommentJsonRequest(
    private val likeCommentItem: LikeCommentItem,
    private val comment: JSONArray,
    private val onSuccess: (comment: Comment
    ) -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {
    init {
        // The hooks are added before execute() below, so they are already registered when the
        // request is run.
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        execute()
    }

    override fun buildRequest(): Request {
        return Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath(likeCommentItem.commentsUrl))
            // attaches the JSON body {"comment": [...]} to the request
            .post(JSONObject().apply {
                put("comment", comment)
            }.toRequestBody())
            .build()
    }

    /**
     * Exceptions raised while running the request end here, and the failure callback is moved onto
     * the Main dispatcher.
     */
    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) { onFailure() }
    }

    override suspend fun handleResponse(response: Response) {
        try {
            // The body must be a JSON object, because the Comment is built directly from it.
            val jsonObject = response.body!!.jsonObject()
            withContext(Dispatchers.Main) { onSuccess(Comment(jsonObject)) }
        } catch (e: JSONException) {
            e.printStackTrace()
            // A body that is not valid JSON is logged and then treated as an invalid response,
            // which reports failure instead of success.
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) { onFailure() }
    }
}
