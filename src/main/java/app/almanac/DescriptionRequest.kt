package app.almanac

import app.banner.BaseRequest
import app.config.ItemType
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.jsonObject
import app.util.toRequestBody
import ixvario.Ixvario
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Saves the description of an ixvario item as its manager: POST
 * {apiPath}/{id}/manager/description with {description}; the server answers with the updated item.
 * Constructing it sends it; the callbacks run on the main thread.
 */
class DescriptionRequest(
    private val itemType: ItemType,
    private val itemId: String,
    private val body: JSONObject,
    private val onSuccess: (Ixvario) -> Unit,
    private val onError: () -> Unit,
) : BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))

        execute()
    }

    override fun buildRequest(): Request = Request.Builder()
        .url(AppConfig.urls.apiUrlWithPath("${itemType.apiPath}/$itemId/manager/description"))
        .post(body.toRequestBody())
        .build()

    override suspend fun onError(e: Exception) = withContext(Dispatchers.Main) {
        onError()
    }

    override suspend fun handleResponse(response: Response) {
        // A body that is not an item ends in onError through execute().
        val item = Ixvario.factory(response.body!!.jsonObject())
        withContext(Dispatchers.Main) {
            onSuccess(item)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) = withContext(Dispatchers.Main) {
        onError()
    }
}
