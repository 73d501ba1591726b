/*
 * Uploads an image file as a multipart JPEG form to the profile picture endpoint and reports the
 * outcome through callbacks. Constructing the object sends the request: init registers user-header
 * and auth-token request transforms and an unauthorized response handler, then calls execute.
 * buildRequest supplies the request, handleResponse turns the reply into a MemberProfile, and
 * every error path ends in onFailure. Callback results are delivered on the main dispatcher.
 */
package app.personal

import app.banner.BaseRequest
import app.content.MemberProfile
import app.core.AppConfig
import app.network.FileRequestBody
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.android.getOptionalString
import app.util.jsonObject
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class ProfilePictureUploadRequest(
    private val image: File,
    private val callbackProgress: (Float) -> Unit = { _: Float -> },
    private val onSuccess: (MemberProfile) -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))

        // Runs last so the transforms added above are in place when the request is sent.
        execute()
    }

    override fun buildRequest(): Request {
        val uploadProgress = { progress: Float ->
            callbackProgress(progress)
        }

        // Streams the file as image/jpeg and passes each progress value on to callbackProgress.
        val requestBody = FileRequestBody(image, uploadProgress, "image/jpeg")

        // Multipart form with the image as the "image" part
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("image", "photo.jpg", requestBody)
            .build()

        return Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath("profilepictureupdate"))
            .post(multipartBody)
            .build()
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }

    override suspend fun handleResponse(response: Response) {
        try {
            val json: JSONObject = response.body!!.jsonObject()
            json.getOptionalString("imageUrl")
            val memberProfile = MemberProfile(json)

            withContext(Dispatchers.Main) {
                onSuccess(memberProfile)
            }
        } catch (e: JSONException) {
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
