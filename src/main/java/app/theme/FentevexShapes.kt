package app.theme

import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Corner radius and shape tokens. The three radii drive the named shapes
 * below, which are rounded-corner shapes built from them.
 */
data class FentevexShapes(
    /** Tight radius. */
    val smallCornerRadius: Dp = 4.dp,
    /** The default radius. */
    val defaultCornerRadius: Dp = 8.dp,
    /** Radius for text inputs; defaults to [defaultCornerRadius]. */
    val inputCornerRadius: Dp = defaultCornerRadius,
    /** Shape with [smallCornerRadius]. */
    val small: CornerBasedShape = RoundedCornerShape(smallCornerRadius),
    /**
     * The shape reached for by default.
     */
    val default: CornerBasedShape = RoundedCornerShape(defaultCornerRadius),
    val alert: CornerBasedShape = default,
    val button: CornerBasedShape = default,
    /** [default] with square bottom corners. */
    val bottomSheet: CornerBasedShape = default.copy(bottomEnd = CornerSize(0.dp), bottomStart = CornerSize(0.dp)),
    val tag: CornerBasedShape = default,
    val input: CornerBasedShape = RoundedCornerShape(inputCornerRadius),
) {
    // The names below are the ones screens read; each is one of the shapes or radii above.
    val medium: CornerBasedShape get() = default
    val card: CornerBasedShape get() = default
    val image: CornerBasedShape get() = small
    val thumbnail: CornerBasedShape get() = small
    val control: CornerBasedShape get() = small
    val cardCornerRadius: Dp get() = defaultCornerRadius
    val cardRadius: Dp get() = defaultCornerRadius

    /**
     * This replaces the data-class toString so the radii are formatted by Dp.toString. A new property
     * has to be appended here by hand, or it will not appear in the output.
     */
    override fun toString(): String {
        return "FentevexShapes(smallCornerRadius=" + smallCornerRadius +
            ", defaultCornerRadius=" + defaultCornerRadius +
            ", inputCornerRadius=" + inputCornerRadius + ", small=" + small + ", default=" + default +
            ", alert=" + alert + ", button=" + button + ", bottomSheet=" + bottomSheet + ", tag=" + tag +
            ", input=" + input + ")"
    }
}
