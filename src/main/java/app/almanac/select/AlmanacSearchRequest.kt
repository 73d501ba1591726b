/*
 * Builds and immediately starts a paged request for items under apiPath, and turns each JSON
 * object into an Ixvario.
 */
package app.almanac.select

import ixvario.Ixvario
import app.banner.PagedRequest
import app.core.AppConfig
import org.json.JSONObject

class AlmanacSearchRequest(

    private val apiPath: String,

    pageSize: Int = 20,
    pageNumber: Int = 1,

    private val query: String? = null,

    onSuccess: (Int, List<Ixvario>) -> Unit,
    onFailure: (String, Int?) -> Unit,

) : PagedRequest(pageSize, pageNumber, onSuccess as (Int, List<*>) -> Unit, onFailure) {

    init {
        // Constructing the request runs it, so callers do not call execute themselves.
        execute()
    }

    override val url: String
        get() = AppConfig.urls.apiUrlWithPath(
            path = apiPath,
            queryParams = buildList {
                add("nodeLevel" to "deepest")
                // nodeLevel=deepest is always sent; q is added only when the query is not null.
                if (query != null) {
                    add("q" to query)
                }
            },
        )

    override fun parseItem(json: JSONObject): Ixvario {
        return ixvario.Ixvario.factory.invoke(json)
    }

}
