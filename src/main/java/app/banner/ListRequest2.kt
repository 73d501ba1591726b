/*
 * Configures a list request from a base URL, path and optional items, hands each JSON object to
 * the supplied parse function, and starts the request on construction, casting the result to a
 * nullable list for the caller.
 */
package app.banner

import app.core.AppConfig
import app.network.InterceptorFactory
import org.json.JSONObject

open class ListRequest2(

    private val requestBaseUrl: String = AppConfig.instance.currentBaseUrl,
    private val requestUrlPath: String,
    private val items: List<Any>? = null,
    private val parseItemFunction: (JSONObject) -> Any?,

    addDefaultTransforms: Boolean = true,
    onSuccess: (List<Any>?) -> Unit,
    onFailure: (String, Int?) -> Unit

) : SingleRequest({ onSuccess(it as List<Any>?) }, onFailure) {

    init {
        // Opting out empties both transform lists, leaving only the user header interceptor.
        if(!addDefaultTransforms) {
            requestTransforms.clear()
            responseTransforms.clear()
            requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        }
        execute()
    }

    override val url: String
        get() = AppConfig.instance.buildUrl(requestBaseUrl, requestUrlPath, items)

    override fun parseItem(jsonObject: JSONObject): Any? {
        return parseItemFunction(jsonObject)
    }

}
