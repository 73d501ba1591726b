package app.almanac

import app.banner.BaseRequest
import app.config.ItemType
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.jsonObject
import ixvario.Ixvario
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import java.io.File

/**
 * Replaces the photo of an ixvario item as its manager: POST {apiPath}/{id}/manager/photo,
 * multipart with the JPEG as "image"; the server answers with the updated item. Constructing it
 * sends it; the callbacks run on the main thread.
 */
class PhotoUploadRequest(
    private val itemType: ItemType,
    private val itemId: String,
    private val image: File,
    private val onSuccess: (Ixvario) -> Unit,
    private val onError: () -> Unit,
) : BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))

        execute()
    }

    override fun buildRequest(): Request {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("image", "photo.jpg", image.asRequestBody("image/jpeg".toMediaTypeOrNull()))
            .build()
        return Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath("${itemType.apiPath}/$itemId/manager/photo"))
            .post(body)
            .build()
    }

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
