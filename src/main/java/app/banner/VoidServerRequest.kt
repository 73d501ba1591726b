package app.banner

import app.core.AppConfig
import dh.a0_2
import dh.c0_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Ignores the body. A response counts as success when response.A() holds.
 */
open class VoidServerRequest (
    baseUrl: String = AppConfig.currentBaseUrl(),
    path: String,
    method: (a0_2.a_2, Any) -> a0_2.a_2,
    addDefaultTransforms: Boolean = true,
    body: JSONObject,
    private val onSuccess: () -> Unit,
    private val onFailure: (String, Int?) -> Unit
) : ServerRequest(
    baseUrl, path, method, addDefaultTransforms, body, { }, { onSuccess() }, onFailure
) {

    override suspend fun handleResponse(response: c0_2) {
        withContext(Dispatchers.Main) {
            onSuccess()
        }
    }

    override fun isSuccessful(response: c0_2): Boolean {
        return response.A()
    }

}
