package app.richtext

import b2.a0_2
import b2.d_2.a_2
import th.c0_2

open class SizedNode(
    node: c0_2,
    val size: Long,
) : StyledNode(node) {
    override fun render(stringBuilder: a_2) {
        parent?.notifyAncestors(this)
        applyAttributes(stringBuilder) { sb, s, e ->
            sb.c(a0_2(color = size), s, e)
        }
        super.render(stringBuilder)
    }
}
