/*
 * Fetches one page of a list over GET and turns it into parsed items for the callbacks. Subclasses
 * supply the url and a per-element parser. buildRequest adds paging parameters, and handleResponse
 * accepts either an object holding an "items" array or a bare array and parses each element. Body
 * or parse failures go to handleInvalidResponse, and results and failures reach the callbacks on
 * the main thread.
 */
package app.banner

import android.net.Uri
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.awaitString
import app.util.android.getOptionalInt
import app.util.android.getRequiredJsonArray
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class PagedRequest(
    private val pageSize: Int,
    private val pageNumber: Int,
    protected val onSuccess: (totalItems: Int, items: List<*>) -> Unit,
    protected val onFailure: (message: String, statusCode: Int?) -> Unit,
) : BaseRequest() {

    /**
     * Adds user-header and auth-token request transforms and an unauthorized response handler.
     */
    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))

        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
    }

    protected abstract val url: String
    protected abstract fun parseItem(json: JSONObject): Any?

    override fun buildRequest(): Request {

        val uriBuilder = Uri.parse(url).buildUpon()
        // Both values must be positive: size 20 and page 3 append page[size]=20 and
        // page[number]=3, while a zero or negative value in either sends the bare url.
        if (pageSize > 0 && pageNumber > 0) {
            uriBuilder.appendQueryParameter("page[size]", pageSize.toString())
            uriBuilder.appendQueryParameter("page[number]", pageNumber.toString())
        }
        val url = uriBuilder.build().toString()

        return Request.Builder()
            .url(url)
            .get()
            .build()
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure("Request local failure: ${e.localizedMessage}", null)
        }
    }

    override suspend fun handleResponse(response: Response) {

        try {
            val bodyString = response.body?.awaitString()
                ?: throw JSONException("Body is null")

            // The items come either wrapped in an object under "items" or as a bare array.
            val responseJson = runCatching { JSONObject(bodyString) }.getOrNull()
            val itemsArray = responseJson?.getRequiredJsonArray("items")
                ?: JSONArray(bodyString)

            val items = mutableListOf<Any?>()
            var hadParseError = false
            for (i in 0 until itemsArray.length()) {
                // Elements that are not JSON objects are skipped silently and do not count as a
                // parse error.
                val itemJson = itemsArray.optJSONObject(i) ?: continue
                try {
                    items.add(parseItem(itemJson))
                } catch (e: JSONException) {
                    e.printStackTrace()
                    hadParseError = true
                }
            }

            // A page fails only when every object failed to parse: with 3 objects of which 1
            // throws, onSuccess still gets 2 items, and an empty array with no errors succeeds
            // with an empty list.
            if (hadParseError && items.isEmpty()) {
                handleInvalidResponse(response)
                return
            }

            // The total is -1 when the body was a bare array or no count came back.
            val totalCount = responseJson?.getOptionalInt("count") ?: -1
            withContext(Dispatchers.Main) {
                onSuccess(totalCount, items)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        val errorResponse = withContext(Dispatchers.IO) {
            runCatching { response.body?.string() }.getOrNull()
        }
        withContext(Dispatchers.Main) {
            val statusCode = response.code
            onFailure("Request server failure: $errorResponse", statusCode)
        }
    }
}
