package app.network

import android.content.Context
import app.util.android.getPreferences
import app.util.accessToken
import app.util.appGuid
import app.util.encryptedPreferences
import okhttp3.Request

object InterceptorFactory {
    /**
     * Injects the custom header that identifies the app user.
     */
    fun userHeaderInterceptor(context: Context): (Request) -> Request {
        return { request ->
            val builder: Request.Builder = request.newBuilder()
            // header() replaces any App-User value already on the request rather than adding a
            // second one.
            builder.header("App-User", context.getPreferences().appGuid)
            builder.build()
        }
    }

    /**
     * Injects the OAuth 2 Authorization header if a token is present.
     */
    fun authTokenInterceptor(context: Context): (Request) -> Request {
        return { request ->
            val builder: Request.Builder = request.newBuilder()

            // Without a stored token the request is sent with no Authorization header at all.
            context.encryptedPreferences.accessToken?.let {
                builder.header("Authorization", "Bearer $it")
            }

            builder.build()
        }
    }
}
