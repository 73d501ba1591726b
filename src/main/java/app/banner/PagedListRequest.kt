/*
 * Paged form of ListRequest, with a default page size of 20 and page number 1. The URL comes from
 * the base URL, path and params, parseItem delegates to parseItemFunction, and construction starts
 * the request.
 */
package app.banner

import app.core.AppConfig
import app.network.InterceptorFactory
import org.json.JSONObject

open class PagedListRequest(
    pageSize: Int = 20,
    pageNumber: Int = 1,
    private val requestBaseUrl: String = AppConfig.instance.currentBaseUrl,
    private val requestUrlPath: String,
    private val params: List<Any?>? = null,
    private val parseItemFunction: (JSONObject) -> Any?,
    isPublic: Boolean = true,
    onSuccess: (Any?, Any?) -> Unit,
    onFailure: (Any?, Any?) -> Unit,
) : PagedRequest(pageSize, pageNumber, onSuccess, onFailure) {
    override val url: String
        get() = AppConfig.instance.buildUrl(requestBaseUrl, requestUrlPath, params)

    override fun parseItem(jsonObject: JSONObject) : Any? {
        return parseItemFunction(jsonObject)
    }

    init {
        // Unlike ListRequest, only the request transforms are replaced; the response transforms
        // stay in place.
        if (!isPublic) {    // 剔除公共请求转换
            requestTransforms.clear()
            requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        }
        execute()
    }
}
