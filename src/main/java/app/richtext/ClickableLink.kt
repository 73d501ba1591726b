package app.richtext

import b2.a0_2
import b2.d_2.a_2
import th.c0_2

open class ClickableLink(
    node: c0_2,
    val linkId: String,
    val style: a0_2,
) : StyledNode(node) {
    override fun render(stringBuilder: a_2) {
        parent?.notifyAncestors(this)
        applyAttributes(stringBuilder) { sb, s, e ->
            sb.c(style, s, e)
            sb.a("clickableLink", linkId, s, e)
        }
        super.render(stringBuilder)
    }
}
