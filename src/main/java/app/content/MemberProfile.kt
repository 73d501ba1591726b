/*
 * Extends Member with contact details, social links, follow state and profile items, all read from
 * the same JSON object the Member part parses. Each group of contact fields has a matching show
 * flag read alongside it.
 */
package app.content

import ixvario.Ixvario
import app.util.android.getOptionalJsonArray
import app.util.android.getRequiredBoolean
import app.util.android.getRequiredString
import app.util.mapObjectList
import org.json.JSONObject

/**
 * Open, and built by passing the same JSON to Member, so every Member field is parsed first.
 */
open class MemberProfile(jsonObject: JSONObject) : Member(jsonObject) {
    /**
     * Address, postcode and city are read unconditionally. Whether to show them is left to
     * showAddress.
     */
    val address: String = jsonObject.getRequiredString("address", "")
    val postcode: String = jsonObject.getRequiredString("postcode", "")
    val city: String = jsonObject.getRequiredString("city", "")
    val showAddress: Boolean = jsonObject.getRequiredBoolean("showAddress", false)
    val email: String = jsonObject.getRequiredString("email", "")
    val showEmail: Boolean = jsonObject.getRequiredBoolean("showEmail", false)
    val phone: String = jsonObject.getRequiredString("phone", "")
    val showPhone: Boolean = jsonObject.getRequiredBoolean("showPhone", false)
    private val isHouseMember: Boolean = jsonObject.getRequiredBoolean("isHouseMember", false)
    val canFollow: Boolean = jsonObject.getRequiredBoolean("canFollow", false)
    val isFollowing: Boolean = jsonObject.getRequiredBoolean("isFollowing", false)
    val showSocials: Boolean = jsonObject.getRequiredBoolean("showSocials", false)
    val linkedInUrl: String = jsonObject.getRequiredString("linkedInUrl", "")
    val instagramUrl: String = jsonObject.getRequiredString("instagramUrl", "")
    val facebookUrl: String = jsonObject.getRequiredString("facebookUrl", "")
    val xUrl: String = jsonObject.getRequiredString("xUrl", "")
    val snapchatUrl: String = jsonObject.getRequiredString("snapchatUrl", "")
    /**
     * Missing array becomes an empty list. Items are built by the function Ixvario.factory()
     * returns.
     */
    val ixvarioItems: List<Ixvario> = jsonObject.getOptionalJsonArray("ixvarioItems")?.mapObjectList(failOnError = false) { Ixvario.factory(it) } ?: emptyList()
    /**
     * Unlike ixvarioItems, stays null when the array is absent, so absent and empty can be told
     * apart.
     */
    val following: List<Member>? = jsonObject.getOptionalJsonArray("following")?.mapObjectList { Member(it) }

}
