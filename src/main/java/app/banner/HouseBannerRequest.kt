package app.banner

import app.content.Thumbnail
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.readJsonObject
import dh.a0_2
import dh.c0_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException

/**
 * Construction alone starts the request, because init calls execute().
 */
class HouseBannerRequest(
    private val onSuccess: (Thumbnail?) -> Unit,
    private val onFailure: () -> Unit
): BaseRequest() {
    override fun buildRequest(): a0_2 {
        return a0_2.a_2()
            .r(AppConfig.getInstance().apiUrl("houseBanner"))
            .f()
            .b()
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) { onFailure() }
    }

    override suspend fun handleResponse(response: c0_2) {
        try {
            // The !! relies on the default isSuccessful, which has already checked that b() is
            // non-null.
            val jsonObject = readJsonObject(response.b()!!)
            withContext(Dispatchers.Main) { onSuccess(Thumbnail(jsonObject)) }
        } catch (e: JSONException) {
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: c0_2) {
        withContext(Dispatchers.Main) {
            when (response.h()) {
                // A 404 counts as "no banner" and gives onSuccess(null), not onFailure.
                404 -> {
                    onSuccess(null)
                }
                else -> {
                    onFailure()
                }
            }
        }
    }

    // 固定请求转换
    init {
        // These transforms must be added before execute() reads the lists.
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))
        execute()
    }
}
