/*
 * Builds the logged-in user on top of MemberProfile's parsing and adds three optional flag groups,
 * each read from its own nested JSON object.
 */
package app.content

import org.json.JSONObject

/**
 * The logged-in user (GET users/me): their profile plus what they may do in the app.
 */
class User(jsonObject: JSONObject) : MemberProfile(jsonObject) {
    /**
     * Each group is null when its object is absent; when the object is present, a missing flag
     * reads as false through optBoolean.
     */
    val rights: Rights? = jsonObject.optJSONObject("rights")?.let { Rights(it.optBoolean("canManage")) }
    val permissions: Permissions? = jsonObject.optJSONObject("permissions")?.let { Permissions(it.optBoolean("isFloatingActionEnabled")) }
    val adminInfo: AdminInfo? = jsonObject.optJSONObject("adminInfo")?.let { AdminInfo(it.optBoolean("isAdmin")) }

    class Rights(val canManage: Boolean)

    class Permissions(private val floatingActionEnabled: Boolean) {
        fun isFloatingActionEnabled() = floatingActionEnabled
    }

    class AdminInfo(private val admin: Boolean) {
        fun isAdmin() = admin
    }
}
