/*
 * Sends a follow or unfollow call for a member as soon as it is constructed, choosing the method
 * from the member's current following flag. After buildRequest, isSuccessful decides whether the
 * response goes to handleResponse or handleInvalidResponse. onError receives exceptions, including
 * JSON parse failures. Every callback runs on the main dispatcher. The failure callback gets the
 * HTTP status code, or -1 when no usable response exists.
 */
package app.member.info

import app.banner.BaseRequest
import app.content.LegacyUser
import app.content.MemberProfile
import app.core.AppConfig
import app.core.UserRole
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.android.jsonObjectOf
import app.util.jsonObject
import app.util.toRequestBody
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException

/**
 * API request to follow or unfollow a user (POST/DELETE users/{id}/follow)
 */
class FollowUserRequest(
    private val user: MemberProfile,
    private val onSuccess: (MemberProfile) -> Unit,
    private val onFailure: (statusCode: Int?) -> Unit
) : BaseRequest() {

    init {

        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))

        // The transforms must be registered before this call, because the request starts from the
        // constructor.
        execute()
    }

    override fun buildRequest(): Request {
        val builder = Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath("users/${user.id}/follow"))

        // The flag holds the state before the toggle: a followed user gets DELETE, and anyone else
        // gets POST with an empty JSON body.
        val request = if (user.isFollowing) {
            // DELETE method to unfollow
            builder
                .delete()
                .build()
        } else {
            // POST method to follow
            builder
                .post(jsonObjectOf().toRequestBody())
                .build()
        }

        return request
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            onFailure?.invoke(-1)
        }
    }

    override suspend fun handleResponse(response: Response) {
        try {
            val jsonObject = response.body!!.jsonObject()
            // Parse as MemberProfile or LegacyUser based on the current role
            val updatedUser = if (UserRole.currentRole == UserRole.MEMBER) {
                MemberProfile(jsonObject)
            } else {
                LegacyUser(jsonObject)
            }
            withContext(Dispatchers.Main) {
                onSuccess?.invoke(updatedUser)
            }
        } catch (e: JSONException) {
            // A malformed body is reported like a network error, so onFailure receives -1 rather
            // than the HTTP status.
            onError(e)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) {
            onFailure?.invoke(response.code)
        }
    }

    override fun isSuccessful(response: Response): Boolean {
        return response.isSuccessful
    }
}
