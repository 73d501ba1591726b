package app.banner

import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.parser.ResponseParser
import app.util.toJsonRequestBody
import dh.a0_2
import dh.c0_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

open class ServerRequest (
    private val baseUrl: String = AppConfig.currentBaseUrl(),
    private val path: String,
    private val method: (a0_2.a_2, Any) -> a0_2.a_2,

    addDefaultTransforms: Boolean = true,
    private val body: JSONObject,
    private val parseResponseFunction: (JSONObject) -> Any?,

    private val onSuccess: (Any?) -> Unit,
    private val onFailure: (String, Int?) -> Unit

) : BaseRequest() {

    init {
        // With the flag off, only the transforms the base class sets up apply.
        if(addDefaultTransforms) {
            requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
            requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
            responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        }
        // This runs before any subclass properties are initialised, so execute() must not depend
        // on subclass state.
        execute()
    }

    override fun buildRequest(): a0_2 {
        return method(a0_2.a_2()
            .r(AppConfig.buildRequestUrl(baseUrl, path)
            ), body.toJsonRequestBody()).b()
    }

    /**
     * Marked final so that subclasses cannot change the request that init starts.
     */
    final override fun execute() {
        super.execute()
    }

    override suspend fun onError(e: java.lang.Exception) {
        withContext(Dispatchers.Main) {
            onFailure("Request local failure: ${e.localizedMessage}", null)
        }
    }

    override suspend fun handleResponse(response: c0_2) {
        val responseObject = ResponseParser.parse(response, parseResponseFunction)
        // A null from the parser, including a null from parseResponseFunction, is handled as an
        // invalid response.
        if(responseObject != null) {
            withContext(Dispatchers.Main) {
                onSuccess(responseObject)
            }
        } else {
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: c0_2) {
        withContext(Dispatchers.Main) {
            // A null from response.E()?.B() is printed as "null" in the message.
            onFailure("Request server failure: ${response.E()?.B()}", response.h())
        }
    }

}
