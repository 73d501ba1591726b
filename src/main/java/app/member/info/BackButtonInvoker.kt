/*
 * Callback that forwards a back button click to the member detail view.
 */
package app.member.info

internal class BackButtonInvoker(
    private val member: MemberDetailScreenView,
) : () -> Unit {
    override fun invoke() {
        member.onBackButtonClicked()
    }
}
