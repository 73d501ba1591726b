/*
 * Fetches a user profile from users/me when isSelf is set, otherwise from users/ followed by
 * userId, starting on construction.
 */
package app.banner

import app.content.LegacyUser
import app.content.MemberProfile
import app.core.AppConfig
import app.core.UserRole
import org.json.JSONObject

open class UserRequest
    (
        private val userId: String? = null,
        private val isSelf: Boolean = false,
        onSuccess: (MemberProfile) -> Unit,
        onFailure: (String, Int?) -> Unit
    )
    : BaseBannerRequest({ onSuccess(it as MemberProfile) }, onFailure) {

    init {
        execute()
    }

    override val url: String
        get() = AppConfig.urls.apiUrlWithPath("users/${if(isSelf){ "me" } else { userId }}")

    override fun parseBanner(jsonObject: JSONObject): MemberProfile? {
        // Alumni get a LegacyUser, every other role a MemberProfile, so the success callback
        // receives the matching type.
        return when(UserRole.currentRole) {
            UserRole.ALUMNUS -> LegacyUser(jsonObject)
            else -> MemberProfile(jsonObject)
        }
    }


}
