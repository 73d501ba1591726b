package app.theme

import f0.a_2
import f0.c_2
import f0.g_2
import o2.h_2

/**
 * Corner radius and shape tokens. The three radii drive the named shapes
 * below, which are rounded-corner shapes built from them.
 */
data class FentevexShapes(
    /** Tight radius. */
    val smallCornerRadius: Float = h_2.o(4f),
    /** The default radius. */
    val defaultCornerRadius: Float = h_2.o(8f),
    /** Radius for text inputs; defaults to [defaultCornerRadius]. */
    val inputCornerRadius: Float = defaultCornerRadius,
    /** Shape with [smallCornerRadius]. */
    val small: a_2 = g_2.c(smallCornerRadius),
    /**
     * The shape reached for by default.
     */
    val default: a_2 = g_2.c(defaultCornerRadius),
    val alert: a_2 = default,
    val button: a_2 = default,
    /** [default] with square bottom corners. */
    val bottomSheet: a_2 = a_2.d(default, null, null, c_2.b(h_2.o(0f)), c_2.b(h_2.o(0f)), 3, null),
    val tag: a_2 = default,
    val input: a_2 = g_2.c(inputCornerRadius),
) {
    /**
     * This replaces the data-class toString so the radii are formatted by h_2.s. A new property
     * has to be appended here by hand, or it will not appear in the output.
     */
    override fun toString(): String {
        return "FentevexShapes(smallCornerRadius=" + h_2.s(smallCornerRadius) +
            ", defaultCornerRadius=" + h_2.s(defaultCornerRadius) +
            ", inputCornerRadius=" + h_2.s(inputCornerRadius) + ", small=" + small + ", default=" + default +
            ", alert=" + alert + ", button=" + button + ", bottomSheet=" + bottomSheet + ", tag=" + tag +
            ", input=" + input + ")"
    }
}
