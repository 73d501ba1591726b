/*
 * Callback that forwards a chug button click to the member detail view.
 */
package app.member.info

internal class ChugButtonInvoker(
    private val member: MemberDetailScreenView,
) : () -> Unit {
    override fun invoke() {
        member.onChugButtonClicked()
    }
}
