package app.animation

import android.view.animation.Interpolator
import kotlin.math.sqrt

/** An [Interpolator] following the easing curve [type]. */
class EasingInterpolator(private val type: EasingType) : Interpolator {
    override fun getInterpolation(input: Float): Float = when (type) {
        EasingType.CIRC_IN -> 1f - sqrt(1f - input * input)
    }
}
