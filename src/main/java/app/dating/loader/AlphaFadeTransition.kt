/*
 * Fades the incoming view from transparent to opaque over 200 ms, on top of the outgoing view,
 * which it leaves unchanged, and tells the navigator's callback when the fade finishes.
 */
package app.dating.loader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import app.animation.EasingInterpolator
import app.animation.EasingType
import app.navigation.TransitionDirection
import app.navigation.ScreenTransition

class AlphaFadeTransition : ScreenTransition {
    override fun createAnimator(
        from: View,
        to: View,
        direction: TransitionDirection,
        callback: ScreenTransition.Callback
    ): Animator {
        // Moves the incoming view above its siblings so the fade is drawn over the outgoing view
        // rather than behind it.
        to.bringToFront()

        val animation = ObjectAnimator.ofFloat(to, "alpha", 0f, 1f)
        animation.duration = 200
        animation.interpolator = EasingInterpolator(EasingType.CIRC_IN)
        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                callback.onTransitionEnd()
            }
        })
        animation.start()

        return animation
    }
}
