/*
 * Callback that forwards a swipe-to-refresh pull to the member view's refresh handler.
 */
package app.member.info

internal class RefreshPulledInvoker(
    private val member: MemberDetailScreenView,
) : () -> Unit {
    override fun invoke() {
        member.onRefreshPulled()
    }
}
