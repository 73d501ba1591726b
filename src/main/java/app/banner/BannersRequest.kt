/*
 * Fetches the banners endpoint and turns the response into a BannerSet. The user header and auth
 * token request transforms and the unauthorized response handler are added before the request
 * starts, and it starts as soon as the object is built. handleResponse reads the "items" array,
 * places each parsed Banner in a slot by its sort order, and passes the set to onSuccess on the
 * main dispatcher. Local errors and JSON parse failures call onFailure on the main dispatcher
 * instead.
 */
package app.banner

import app.util.android.getRequiredJsonArray
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util.jsonObject
import app.content.Banner
import org.json.JSONException
import app.core.ApiUrlBuilder
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider

class BannersRequest(
    private val onSuccess: (BannerSet) -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        // execute() comes last in init, so all three transforms are already added when it runs.
        execute()
    }

    override fun buildRequest(): Request {
        return Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath("banners"))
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
            val root = response.body!!.jsonObject()
            // A JSONException from reading the root or its items array goes to the outer catch, so
            // onSuccess is never called.
            val arr = root.getRequiredJsonArray("items")
            val bannerSet = BannerSet()
            for (i in 0 until arr.length()) {
                // An entry that is not a JSON object is skipped without any error.
                val bObj = arr.optJSONObject(i) ?: continue
                // A single bad banner is logged and skipped, and the other entries are still
                // parsed.
                try {
                    bannerSet.addBanner(Banner(bObj))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            withContext(Dispatchers.Main) {
                onSuccess(bannerSet)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }

    class BannerSet {
        var bannerType1: Banner? = null
            private set
        var bannerType2: Banner? = null
            private set
        var bannerType3: Banner? = null
            private set
        var bannerType4: Banner? = null
            private set
        var bannerType5: Banner? = null
            private set

        fun addBanner(banner: Banner) {
            // A sort order outside 1 to 5 is dropped. A repeated sort order overwrites the slot,
            // so if two items have sortOrder 2, the later one in the array wins.
            when (banner.sortOrder) {
                1 -> bannerType1 = banner
                2 -> bannerType2 = banner
                3 -> bannerType3 = banner
                4 -> bannerType4 = banner
                5 -> bannerType5 = banner
            }
        }
    }
}
