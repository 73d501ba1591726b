/*
 * Fetches the magazine article from the API and reports through two callbacks: the parsed Article
 * on success, or an integer code on failure. Construction registers the header, token and
 * unauthorized-response transforms and then starts the request at once, so each instance runs a
 * single request. Both callbacks run on the main dispatcher.
 */
package documents

import app.banner.BaseRequest
import app.content.Article
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.jsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

class DocumentsPresenter(
    private val onSuccess: (Article) -> Unit,
    private val onFailure: (Int) -> Unit,
) : BaseRequest() {

    init {
        // These transforms are added before execute() so the request already carries them.
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        // start
        execute()
    }

    override fun buildRequest(): Request {
        return Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath("magazine"))
            .get()
            .build()
    }

    override suspend fun onError(e: Exception) = withContext(Dispatchers.Main) {
        // -1 marks an exception rather than an HTTP status.
        onFailure(-1)
    }

    override suspend fun handleResponse(response: Response) {
        try {
            val body = response.body!!
            val json = body.jsonObject()
            val doc = Article(json)
            withContext(Dispatchers.Main) {
                onSuccess(doc)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) = withContext(Dispatchers.Main) {
        onFailure(response.code)
    }
}
