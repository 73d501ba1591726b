/*
 * Builds a list request from a base URL, path and params, and passes what parseBanner receives to
 * the caller's parseItemFunction. Construction starts the request.
 */
package app.banner

import app.core.AppConfig
import app.network.InterceptorFactory
import org.json.JSONObject

open class ListRequest(
    private val requestBaseUrl: String = AppConfig.instance.currentBaseUrl,
    private val requestUrlPath: String,
    private val params: List<Any?>? = null,
    private val parseItemFunction: (JSONObject) -> Any?,
    isPublic: Boolean = true,
    onSuccess: (Any?) -> Unit,
    onFailure: (Any?, Any?) -> Unit,
) : BaseBannerRequest(onSuccess, onFailure) {
    override val url: String
        get() = AppConfig.instance.buildUrl(requestBaseUrl, requestUrlPath, params)

    override fun parseBanner(jsonObject: JSONObject) : Any? {
        return parseItemFunction(jsonObject)
    }

    init {
        // A non-public request drops every transform registered so far, response ones included,
        // and sends only the user header.
        if (!isPublic) {    // 剔除公共请求转换
            requestTransforms.clear()
            responseTransforms.clear()
            requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        }
        execute()
    }
}
