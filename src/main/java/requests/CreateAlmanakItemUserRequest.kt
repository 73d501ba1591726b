package requests

import app.almanac.EditIxvarioItemUser
import app.banner.BaseRequest
import app.config.ItemType
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.jsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response

/**
 * Removes the link between a member and an ixvario item as its manager: DELETE
 * {apiPath}/{id}/manager/members/{userId}; the server answers with the member as it is now (no
 * longer linked). Constructing it sends it; the callbacks run on the main thread.
 */
class CreateAlmanakItemUserRequest(
    private val itemType: ItemType,
    private val itemId: String,
    private val userId: String,
    private val onSuccess: (EditIxvarioItemUser) -> Unit,
    private val onUserFacingFailure: () -> Unit,
) : BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))

        execute()
    }

    override fun buildRequest(): Request = Request.Builder()
        .url(AppConfig.urls.apiUrlWithPath("${itemType.apiPath}/$itemId/manager/members/$userId"))
        .delete()
        .build()

    override suspend fun onError(e: Exception) = withContext(Dispatchers.Main) {
        onUserFacingFailure()
    }

    override suspend fun handleResponse(response: Response) {
        // A body that is not a member ends in onError through execute().
        val user = EditIxvarioItemUser(response.body!!.jsonObject())
        withContext(Dispatchers.Main) {
            onSuccess(user)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) = withContext(Dispatchers.Main) {
        onUserFacingFailure()
    }
}
