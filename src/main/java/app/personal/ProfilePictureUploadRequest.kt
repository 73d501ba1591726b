package app.personal

import app.banner.BaseRequest
import app.content.MemberProfile
import app.core.AppConfig
import app.core.apiUrlWithPath
import app.network.FileRequestBody
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.android.getOptionalString
import app.util.readJsonObject
import dh.a0_2
import dh.c0_2
import dh.x_2
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class ProfilePictureUploadRequest(
    private val image: File,
    private val callbackProgress: (Float) -> Unit = { _: Float -> },
    private val onSuccess: (MemberProfile) -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {

    // The transforms are added before execute() so they apply to this request: user header and
    // auth token on the way out, unauthorized handling on the way back.
    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))

        execute()
    }

    override fun buildRequest(): a0_2 {
        val uploadProgress = { progress: Float ->
            callbackProgress(progress)
        }

        // Upload progress goes to callbackProgress, which does nothing if the caller passes none.
        val requestBody = FileRequestBody(image, uploadProgress, "image/jpeg")

        // Multipart form with the image as the "image" part
        val multipartBody = x_2.a_2()
            .e(x_2.k)
            .b("image", "photo.jpg", requestBody)
            .d()

        return a0_2.a_2()
            .r(AppConfig.config.apiUrlWithPath("profilepictureupdate"))
            .l(multipartBody)
            .b()
    }

    // Every callback runs on Dispatchers.Main, so callers can update UI from onSuccess or
    // onFailure.
    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }

    override suspend fun handleResponse(response: c0_2) {
        try {
            val json: JSONObject = response.b()!!.readJsonObject()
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

    override suspend fun handleInvalidResponse(response: c0_2) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }
}
