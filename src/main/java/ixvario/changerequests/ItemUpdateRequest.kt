package ixvario.changerequests

import app.banner.BaseRequest
import app.content.IxvarioItemUserChangeRequest
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.android.jsonObjectOf
import app.util.jsonObject
import app.util.toRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response

/**
 * Approves ([accepted] true) or rejects a member change request (POST
 * ixvarioItemUserChangeRequests/{id} with {accepted}); the server answers with the updated request.
 * Constructing it sends it; the callbacks run on the main thread.
 */
class ItemUpdateRequest(
    private val id: String,
    private val accepted: Boolean,
    private val onSuccess: (IxvarioItemUserChangeRequest) -> Unit,
    private val onFailure: () -> Unit,
) : BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))

        execute()
    }

    override fun buildRequest(): Request = Request.Builder()
        .url(AppConfig.urls.apiUrlWithPath("ixvarioItemUserChangeRequests/$id"))
        .post(jsonObjectOf("accepted" to accepted).toRequestBody())
        .build()

    override suspend fun onError(e: Exception) = withContext(Dispatchers.Main) {
        onFailure()
    }

    override suspend fun handleResponse(response: Response) {
        // A body that is not a change request ends in onError through execute().
        val updated = IxvarioItemUserChangeRequest.fromJson(response.body!!.jsonObject())
        withContext(Dispatchers.Main) {
            onSuccess(updated)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) = withContext(Dispatchers.Main) {
        onFailure()
    }
}
