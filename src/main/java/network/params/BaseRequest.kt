/*
 * Builds a POST request whose multipart form body comes from Parameter objects and sends it to a
 * URL joined from a base path and an API path. Construction can first register header, token and
 * unauthorized-response transforms, and it then calls execute at once. So creating an instance
 * starts the request.
 */
package network.params

import app.core.ApiUrlBuilder
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import okhttp3.MultipartBody
import okhttp3.Request

abstract class BaseRequest(
    private val baseApiPath: String = AppConfig.instance.currentBaseUrl,
    private val apiPath: String,
    addInterceptors: Boolean,
    private val parameters: List<Parameter> = emptyList()
) :
    app.banner.BaseRequest() {

    init {
        if (addInterceptors) {
            requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
            requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
            responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        }
        execute()
    }

    /**
     * This is final so that subclasses cannot change the call that init makes.
     */
    final override fun execute() {
        super.execute()
    }

    override fun buildRequest(): Request {
        val formBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)

        parameters.forEach {
            it.addTo(formBody)
        }

        return Request.Builder()
            .url(AppConfig.instance.buildUrl(baseApiPath, apiPath, null))
            .post(formBody.build())
            .build()
    }
}
