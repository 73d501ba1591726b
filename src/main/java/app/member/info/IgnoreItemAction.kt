package app.member.info

import ixvario.Ixvario

/**
 * Item callback that ignores the given Ixvario item.
 */
internal object IgnoreItemAction : (Ixvario) -> Unit {
    override fun invoke(p1: Ixvario) {
        // no-op
    }
}
