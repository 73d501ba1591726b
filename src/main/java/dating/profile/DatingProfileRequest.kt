/*
 * Sends a DELETE to the dating/profiles/me endpoint as soon as the object is built, with
 * user-header and auth-token transforms on the request and an unauthorized handler on the
 * response. Each outcome is reported through the constructor callbacks on the main dispatcher:
 * onSuccess for a handled response, onFailure for an error or an invalid response.
 */
package dating.profile

import app.banner.BaseRequest
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response

/**
 * Request object for dating/profiles/me endpoint.
 */
class DatingProfileRequest(
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))

        // Called last in init so the transforms above are registered before the request starts;
        // creating an instance is enough to send it.
        execute()
    }

    override fun buildRequest(): Request = Request.Builder()
        .url(AppConfig.urls.apiUrlWithPath("dating/profiles/me"))
        .delete()
        .build()

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }

    override suspend fun handleResponse(response: Response) {
        withContext(Dispatchers.Main) {
            onSuccess()
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }
}
