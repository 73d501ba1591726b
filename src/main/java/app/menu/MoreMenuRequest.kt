/*
 * Fetches one more menu item by id from the API and passes the parsed MoreMenuItem, or a failure,
 * to the caller's callbacks on the main thread. The init block adds the user and auth header
 * interceptors and an unauthorized handler, then calls execute. Building the object is therefore
 * the only call a caller makes.
 */
package app.menu

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util.jsonObject
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.banner.BaseRequest

class MoreMenuRequest(
    private val id: String,
    private val onSuccess: (MoreMenuItem) -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {

    init {
        requestTransforms += InterceptorFactory.userHeaderInterceptor(context)
        requestTransforms += InterceptorFactory.authTokenInterceptor(context)

        responseTransforms += UnauthorizedHandlerProvider.unauthorizedHandler(context)

        // execute runs after the transforms are added, so they are already in place when it runs.
        execute()
    }

    override fun buildRequest() =
        Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath("moremenu/$id"))
            .get()
            .build()

    /**
     * Callbacks switch to Dispatchers.Main so callers can touch the UI directly. The trailing Unit
     * gives the block the Unit result the override needs.
     */
    override suspend fun onError(e: Exception) = withContext(Dispatchers.Main) {
        onFailure()
        Unit
    }

    override suspend fun handleResponse(response: Response) {
        try {
            val jsonObject = response.body!!.jsonObject()
            val menuItem = MoreMenuItem(jsonObject)
            withContext(Dispatchers.Main) { onSuccess(menuItem) }
        } catch (e: JSONException) {
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) = withContext(Dispatchers.Main) {
        onFailure()
        Unit
    }
}
