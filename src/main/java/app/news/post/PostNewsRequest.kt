/*
 * Sends a news item as a multipart form POST to the "news" API path and reports the outcome
 * through two callbacks run on Dispatchers.Main. The parts are title, an optional publicationDate,
 * text, and one part per local image. The request runs from init, so creating the object starts
 * it. onError and handleInvalidResponse both call onFailure, and handleResponse calls onSuccess
 * without reading the body.
 */
package app.news.post

import app.banner.BaseRequest
import app.core.AppConfig
import app.imagepicker.LocalImagePickerImage
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.json.JSONException
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class PostNewsRequest(
    private val title: String,
    private val publicationDate: LocalDate?,
    private val images: List<*>,
    private val text: String,
    private val onSuccess: Function0<Unit>,
    private val onFailure: Function0<Unit>
) : BaseRequest() {
    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        // The header, token and unauthorized transforms must be added before execute, or this
        // request would run without them.
        execute()
    }

    override fun buildRequest(): Request {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("title", this.title)
        val date = this.publicationDate
        // A null date omits the publicationDate part entirely rather than sending an empty value.
        if (date != null) {
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            builder.addFormDataPart("publicationDate", date.format(formatter))
        }
        builder.addFormDataPart("text", this.text)
        val list = this.images
        // i counts only LocalImagePickerImage entries, so parts stay gapless: the list [local,
        // other, local] yields image0 and image1.
        var i = 0
        for (obj in list) {
            if (obj is LocalImagePickerImage) {
                // Every image is sent as image/jpeg, whatever the file's actual format, with the
                // file name as the part's filename.
                builder.addFormDataPart("image$i", obj.file.name, obj.file.asRequestBody("image/jpeg".toMediaType()))
                i++
            }
        }
        val body = builder.build()
        return Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath("news"))
            .post(body)
            .build()
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }

    override suspend fun handleResponse(response: Response) {
        try {
            withContext(Dispatchers.Main) {
                onSuccess()
            }
        } catch (e: JSONException) {
            // A JSONException raised while calling onSuccess is logged and then reported as a
            // failure.
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }
}
