package requests

import app.almanac.EditIxvarioItemUser
import app.banner.BaseRequest
import app.config.ItemType
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.jsonObject
import app.util.toRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Saves a member's years, role and (when allowed) group-admin flag on an ixvario item as its
 * manager: POST {apiPath}/{id}/manager/members with {id, startYear, endYear, role, isGroupAdmin?};
 * the server answers with the updated member. Constructing it sends it; the callbacks run on the
 * main thread.
 */
class UpdateAlmanakItemUserRequest(
    private val itemType: ItemType,
    private val itemId: String,
    private val body: JSONObject,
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
        .url(AppConfig.urls.apiUrlWithPath("${itemType.apiPath}/$itemId/manager/members"))
        .post(body.toRequestBody())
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
