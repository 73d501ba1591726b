package dating.profile

import app.banner.BaseRequest
import app.core.AppConfig
import app.core.buildUrl
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import dh.a0_2
import dh.c0_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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

        // The request runs from the constructor, so the header, auth and unauthorized transforms
        // must be added first.
        execute()
    }

    override fun buildRequest(): a0_2 = a0_2.a_2()
        .r(AppConfig.membersTheme.buildUrl("dating/profiles/me"))
        .e()
        .b()

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }

    /**
     * The response body is not read; success only notifies the caller, on the main dispatcher.
     */
    override suspend fun handleResponse(response: c0_2) {
        withContext(Dispatchers.Main) {
            onSuccess()
        }
    }

    /**
     * Invalid responses are reported the same way as exceptions, through onFailure on the main
     * dispatcher.
     */
    override suspend fun handleInvalidResponse(response: c0_2) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }
}
