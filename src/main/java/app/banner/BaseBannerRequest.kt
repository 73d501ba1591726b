/*
 * A GET request that subclasses finish by giving a url and a parseBanner function. It adds the
 * same header, token and unauthorized transforms as BannersRequest, but it does not call execute()
 * itself. The parsed value goes to onSuccess on the main dispatcher. Local errors call onFailure
 * with a null code, and JSON errors or invalid responses call it with the body text and the HTTP
 * status.
 */
package app.banner

import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util.jsonObject
import org.json.JSONException
import org.json.JSONObject
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider

/**
 * Base class for GET requests whose JSON object response is parsed by a subclass.
 */
abstract class BaseBannerRequest(
    protected val onSuccess: (Any?) -> Unit,
    protected val onFailure: (String, Int?) -> Unit
) : BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
    }

    protected abstract val url: String

    /**
     * A JSONException thrown here sends the response to handleInvalidResponse. Any other result,
     * null included, is passed unchanged to onSuccess.
     */
    protected abstract fun parseBanner(json: JSONObject): Any?

    override fun buildRequest(): Request {
        return Request.Builder()
            .url(url)
            .get()
            .build()
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            // The null code marks a failure that never reached a server response.
            onFailure("Request local failure: ${e?.localizedMessage}", null)
        }
    }

    override suspend fun handleResponse(response: Response) {
        try {
            val json = response.body!!.jsonObject()
            val banner = parseBanner(json)
            withContext(Dispatchers.Main) { onSuccess(banner) }
        } catch (e: JSONException) {
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        // Any exception while reading the body becomes a null detail, so the message then reads
        // "Request server failure: null".
        val detail = try { response.body?.string() } catch (e: Exception) { null }
        withContext(Dispatchers.Main) {
            onFailure("Request server failure: $detail", response.code)
        }
    }

}
