/*
 * Posts a new bulletin as a multipart form with title, description, category, optional owner and
 * local images. Construction adds user-header and auth-token request interceptors and an
 * unauthorized-response handler, then executes at once. A parsed response reaches onSuccess on the
 * main thread. Errors and unparseable responses reach onFailure on the main thread.
 */
package bulletin2

import app.banner.BaseRequest
import app.core.AppConfig
import app.imagepicker.ImagePickerImage
import app.imagepicker.LocalImagePickerImage
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.jsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.json.JSONException

class PostBulletin(
    private val categoryId: String,
    private val ownerId: String?,
    private val title: String,
    private val description: String,
    private val images: List<ImagePickerImage>,
    private val onSuccess: (bulletin: Bulletin) -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {
    /**
     * Because execute runs here, each construction sends exactly one post.
     */
    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        execute()
    }

    override fun buildRequest(): Request {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // Only local images are uploaded, numbered within the filtered list. For example, [remote,
        // local, local] yields parts image0 and image1.
        images.filterIsInstance<LocalImagePickerImage>().forEachIndexed { i, image ->
            builder.addFormDataPart("image" + i, image.file.name, image.file.asRequestBody("image/jpeg".toMediaType()))
        }
        builder.addFormDataPart("title", title)
        builder.addFormDataPart("description", description)
        builder.addFormDataPart("categoryId", categoryId)
        // The ownerId part is left out entirely when there is no owner.
        ownerId?.let { builder.addFormDataPart("ownerId", it) }
        val body = builder.build()
        return Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath("bulletin"))
            .post(body)
            .build()
    }

    override suspend fun onError(error: Exception) {
        withContext(Dispatchers.Main) { onFailure() }
    }

    override suspend fun handleResponse(response: Response) {
        try {
            val responseObject = response.body!!.jsonObject()
            val bulletin = Bulletin(responseObject)
            withContext(Dispatchers.Main) { onSuccess(bulletin) }
        } catch (e: JSONException) {
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) { onFailure() }
    }
}
