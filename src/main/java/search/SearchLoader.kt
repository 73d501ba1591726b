/*
 * Fetches search results for one query. Constructing it registers the user-header, auth-token and
 * unauthorized-response transforms and then calls execute(), so there is no separate start call.
 * buildRequest sends the query as a GET to the search path, and handleResponse parses the JSON
 * array into SearchItem objects. Each outcome reaches the caller through onSuccess or onFailure on
 * the main dispatcher.
 */
package search

import app.banner.BaseRequest
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.jsonArray
import okhttp3.Request
import okhttp3.Response
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException

class SearchLoader(
    private val searchValue: String,
    private val onSuccess: (List<SearchItem>) -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        // execute() must stay after the transforms are added, because the request begins here.
        execute()
    }

    override fun buildRequest(): Request {
        // The query is URL-encoded as UTF-8 and passed as the q parameter.
        val endpoint = AppConfig.urls.apiUrlWithPath(
            "search",
            listOf("q" to URLEncoder.encode(searchValue, "utf-8"))
        )
        return Request.Builder()
            .url(endpoint)
            .get()
            .build()
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }

    override suspend fun handleResponse(response: Response) {
        try {
            val jsonArray = response.body!!.jsonArray()
            val searchResults = mutableListOf<SearchItem>()
            var hasParsingErrors = false

            // Items that fail to parse are skipped; the response only fails when none could be read
            for (i in 0 until jsonArray.length()) {
                // Entries that are not JSON objects are skipped silently and do not count as
                // parsing errors.
                val item = jsonArray.optJSONObject(i) ?: continue
                try {
                    searchResults.add(SearchItem(item))
                } catch (e: JSONException) {
                    e.printStackTrace()
                    hasParsingErrors = true
                }
            }

            // Failure needs both conditions. An empty array, or one holding only non-object
            // entries, still succeeds with an empty list. Three entries with one bad item deliver
            // the other two.
            if (hasParsingErrors && searchResults.isEmpty()) {
                handleInvalidResponse(response)
                return
            }

            // The callbacks update the view, so they run on the main dispatcher.
            withContext(Dispatchers.Main) {
                onSuccess(searchResults)
            }
        } catch (e: JSONException) {
            // A body that cannot be read as a JSON array ends here and is reported through
            // onFailure.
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
