/*
 * Click callback that passes its bound Ixvario item to the member view's item handler.
 */
package app.member.info

import ixvario.Ixvario

internal class IxvarioItemInvoker(
    private val member: MemberDetailScreenView,
    private val item: Ixvario,
) : () -> Unit {
    override fun invoke() {
        member.onIxvarioItemClicked(item)
    }
}
