/*
 * Pairs a social profile URL with the icon resource that represents it, and builds the list of
 * such pairs for a profile.
 */
package app.member.info

import app.content.MemberProfile
import app.resources.IconIds

data class SocialNetworkLink(val url: String, val imageRes: Int) {
    companion object {
        fun buildSocialLinks(profile: MemberProfile?): List<SocialNetworkLink> {
            // Gives exactly five entries, LinkedIn, Instagram, Facebook, Snapchat then X, when
            // showSocials is true, and a missing URL becomes an empty string. A null profile, or
            // showSocials false or null, yields an empty list.
            return if (profile?.showSocials == true) listOf(
                SocialNetworkLink(
                    profile.linkedInUrl ?: "",
                    IconIds.linkedInIcon
                ),
                SocialNetworkLink(
                    profile.instagramUrl ?: "",
                    IconIds.instagramIcon
                ),
                SocialNetworkLink(
                    profile.facebookUrl ?: "",
                    IconIds.facebookIcon
                ),
                SocialNetworkLink(
                    profile.snapchatUrl ?: "",
                    IconIds.snapchatIcon
                ),
                SocialNetworkLink(
                    profile.xUrl ?: "",
                    IconIds.xIcon
                )
            ) else listOf()
        }
    }
}
