/*
 * Registers this device with the backend, or updates its record if it is already registered. On
 * construction an IO coroutine first waits for the Firebase messaging token and then calls
 * execute, and buildRequest reads that token together with the stored preferences, the SDK level
 * and the login state. A handled response marks the device as registered in preferences, so later
 * runs use the update path, and then calls onSuccess on the main thread. Errors and invalid
 * responses call onFailure on the main thread.
 */
package app.startup

import android.os.Build
import app.banner.BaseRequest
import app.core.AppConfig
import app.util.android.getPreferences
import app.util.android.jsonObjectOf
import app.util.appGuid
import app.util.appUserRegistered
import app.util.isLoggedIn
import app.util.toRequestBody
import com.google.firebase.messaging.FirebaseMessaging
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONException

class AppUserRegistration(
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest()
{
    /**
     * This is filled inside the init coroutine before execute runs, and stays null when the token
     * task fails.
     */
    private var pushToken: String? = null

    init {
        // The token must be awaited before execute, because buildRequest reads pushToken.
        setJob(coroutineContext.launch(Dispatchers.IO)
        {
            try {
                // 1. Perform asynchronous task (Firebase)
                pushToken = suspendCancellableCoroutine { continuation ->
                    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            continuation.resume(task.result)
                        } else {
                            // A failed token task still lets registration go ahead, with a null
                            // token.
                            continuation.resume(null)
                        }
                    }
                }

                // 2. Execute the request
                execute()

            } catch (e: CancellationException) {
                e.printStackTrace()
                // Cancellation is caught before the general Exception branch, so it goes to
                // onCancelled and not to onError.
                onCancelled(e)

            } catch (e: Exception) {
                e.printStackTrace()
                onError(e)
            }
        })
    }

    override fun buildRequest(): Request
    {
        val prefs = context.getPreferences()
        val body = jsonObjectOf(
            "appGuid" to prefs.appGuid,
            "firmware" to Build.VERSION.SDK_INT.toString(),
            "phoneType" to "Android",
            "pushToken" to pushToken,
            "appState" to (if (context.isLoggedIn()) "active" else "inactive")
        )

        // The choice follows the flag set in handleResponse. A first run posts to appusercreate,
        // and once that succeeds, later runs post to appuserupdate.
        val urlKey = if (prefs.appUserRegistered) "appuserupdate" else "appusercreate"

        return Request.Builder().url(AppConfig.urls.apiUrlWithPath(urlKey))
            .post(body.toRequestBody()).build()
    }

    override suspend fun handleResponse(response: Response)
    {
        try
        {
            // The flag is set before onSuccess runs, so the next buildRequest already picks the
            // update endpoint.
            context.getPreferences().appUserRegistered = true

            // Execution is guaranteed to be on Main dispatcher
            withContext(Dispatchers.Main) {
                onSuccess()
            }
        }
        catch (e: JSONException)
        {
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun onError(e: Exception)
    {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }

    override suspend fun handleInvalidResponse(response: Response)
    {
        withContext(Dispatchers.Main) {
            onFailure()
        }
    }
}
