/*
 * Click callback that passes the link's URL to the member view's social network link handler.
 */
package app.member.info

internal class SocialNetworkLinkInvoker(
    private val member: MemberDetailScreenView,
    private val link: SocialNetworkLink,
) : () -> Unit {
    override fun invoke() {
        member.onSocialNetworkLinkClicked(link.url)
    }
}
