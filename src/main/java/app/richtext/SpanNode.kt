package app.richtext

import b2.d_2.a_2
import g2.a0_2
import g2.k_2
import g2.v_2
import th.c0_2

open class SpanNode(
    node: c0_2,
    val style: a0_2? = null,
    val color: v_2? = null,
    val background: o2.v_2? = null,
    val textStyle: k_2? = null,
) : StyledNode(node) {
    override fun render(stringBuilder: a_2) {
        parent?.notifyAncestors(this)
        if (style != null || color != null || background != null) {
            applyAttributes(stringBuilder) { sb, s, e ->
                sb.c(
                    b2.a0_2(
                        fontSize = background ?: o2.v_2.b.a(),
                        fontWeight = style,
                        fontStyle = color,
                        fontFamily = textStyle,
                    ),
                    s,
                    e
                )
            }
        }
        super.render(stringBuilder)
    }
}
