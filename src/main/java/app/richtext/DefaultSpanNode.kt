package app.richtext

import g2.a0_2
import g2.k_2
import g2.v_2
import th.c0_2

open class DefaultSpanNode(
    node: c0_2,
    style: a0_2 = a0_2.v.a(),
    color: v_2? = null,
    background: o2.v_2? = null,
    textStyle: k_2? = null,
) : SpanNode(
    node = node,
    style = style,
    color = color,
    background = background,
    textStyle = textStyle
)
