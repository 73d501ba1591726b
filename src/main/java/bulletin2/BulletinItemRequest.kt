/*
 * Constructing this object starts a DELETE for one bulletin, and the result is reported on the
 * main thread through the two callbacks. Header, token and unauthorized transforms are added
 * before the request runs. Errors and invalid responses call onFailure, while a handled response
 * calls onSuccess.
 */
package bulletin2

import app.banner.BaseRequest
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

public class BulletinItemRequest(
  private val bulletinItem: Bulletin,
  private val onSuccess: () -> Unit,
  private val onFailure: () -> Unit,
) : BaseRequest() {

  init {
    requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
    requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
    responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
    // This is called last in init, so every transform above is already registered when the request
    // starts.
    execute()
  }

  // Deletes the bulletin item on the server.
  override fun buildRequest(): Request =
    Request.Builder()
      .url(AppConfig.urls.apiUrlWithPath("bulletin/${bulletinItem.bulletinId}"))
      .delete()
      .build()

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
