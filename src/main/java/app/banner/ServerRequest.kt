/*
 * Sends a JSON body to a path under a configurable base URL through a caller-supplied builder
 * function, parses the reply with the given function and reports either the result or a message
 * with the status code on the main dispatcher. Default transforms add user header and auth token
 * interceptors and an unauthorized handler, and the request starts at construction.
 */
package app.banner

import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.parser.ResponseParser
import app.util.toRequestBody
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

open class ServerRequest (
    private val baseUrl: String = AppConfig.urls.currentBaseUrl(),
    private val path: String,
    private val method: (Request.Builder, Any) -> Request.Builder,

    addDefaultTransforms: Boolean = true,
    private val body: JSONObject,
    private val parseResponseFunction: (JSONObject) -> Any?,

    private val onSuccess: (Any?) -> Unit,
    private val onFailure: (String, Int?) -> Unit

) : BaseRequest() {

    init {
        if(addDefaultTransforms) {
            requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
            requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
            responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        }
        execute()
    }

    override fun buildRequest(): Request {
        // The method function receives the builder with the URL already set and the body converted
        // to a request body, so it chooses the HTTP verb and whether to attach the body.
        return method(Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath(baseUrl, path)
            ), body.toRequestBody()).build()
    }

    /**
     * Declared final so subclasses cannot change how the request is started.
     */
    final override fun execute() {
        super.execute()
    }

    override suspend fun onError(e: java.lang.Exception) {
        withContext(Dispatchers.Main) {
            onFailure("Request local failure: ${e.localizedMessage}", null)
        }
    }

    override suspend fun handleResponse(response: Response) {
        // A null parse result is treated as an invalid response and reported as a server failure.
        val responseObject = ResponseParser.parse(response, parseResponseFunction)
        if(responseObject != null) {
            withContext(Dispatchers.Main) {
                onSuccess(responseObject)
            }
        } else {
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        // The parser may have read the body already; the detail is then null.
        val detail = try { response.body?.string() } catch (e: Exception) { null }
        withContext(Dispatchers.Main) {
            // A null detail is printed as "null" in the message.
            onFailure("Request server failure: $detail", response.code)
        }
    }

}
