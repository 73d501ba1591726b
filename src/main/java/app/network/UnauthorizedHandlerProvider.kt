/*
 * Supplies a response hook that, on HTTP 401, notifies the shared ApiClient listener and aborts
 * the call by throwing CancellationException; other responses pass through unchanged.
 */
package app.network

import android.content.Context
import okhttp3.Response
import java.util.concurrent.CancellationException

internal object UnauthorizedHandlerProvider {
    fun unauthorizedHandler(context: Context): (Response) -> Response {
        return { response ->
            if (response.code == 401) {
                ApiClient.getInstance().notifyListener()
                throw CancellationException("Cancel request, because we're logging out")
            }
            response
        }
    }
}
