/*
 * Deletes the current user's account by sending a request on its own as soon as the object is
 * built. It adds user and auth header transforms and an unauthorized-response handler first. It
 * then reports the result through one of two callbacks, always switching to the main dispatcher to
 * do so.
 */
package app.personal

import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.banner.BaseRequest
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

class CurrentUserRequest(
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))

        // Runs only after the transforms above are registered, so building this object is enough
        // to start the request with its headers and handler already attached.
        execute()
    }

    // Sends a DELETE for the current user
    override fun buildRequest(): Request {
        return Request.Builder()
            .url(url = AppConfig.urls.apiUrlWithPath("users/me"))
            .delete()
            .build()
    }

    /**
     * Any exception passed in from the base request ends in onFailure; the exception itself is not
     * passed on to the caller.
     */
    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure.invoke()
        }
    }

    /**
     * The body is never read, so any response that reaches here counts as success.
     */
    override suspend fun handleResponse(response: Response) {
        try {
            withContext(Dispatchers.Main) {
                onSuccess.invoke()
            }
        } catch (e: JSONException) {
            // Since only the callback runs inside the try, a JSONException here can come only from
            // onSuccess; the caller is then told of failure through handleInvalidResponse.
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) {
            onFailure.invoke()
        }
    }

}
