/*
 * Keeps the current user in a single shared object and loads it from the "users/me" path. loadUser
 * cancels any earlier load before it starts a new one. clear cancels the pending load and drops
 * the user.
 */
package app.session

import app.banner.BaseRequest
import app.banner.ListRequest
import app.content.User
import app.util.android.AppLogger

object UserSession {

    var user: User? = null

    private var job: BaseRequest? = null

    fun cancelJob() {
        job?.cancel()
    }

    fun loadUser(onSuccess: () -> Unit, onFailure: () -> Unit) {
        cancelJob()
        job = ListRequest(
            requestUrlPath = "users/me",
            parseItemFunction = { jsonObject ->
                User(jsonObject)
            },
            onSuccess = {
                user = it as User?
                onSuccess()
            },
            onFailure = { messageCode, messageBody ->
                AppLogger.error("Failed to load user")
                onFailure()
            }
        )
    }

    fun clear() {
        this.cancelJob()
        this.user = null

    }

}
