package activation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import app.navigation.ScreenTransition
import app.navigation.TransitionDirection

/**
 * The transition of the account flow (start, activation, login): the new screen slides in from the
 * side it comes from.
 */
class ActivationScreen : ScreenTransition {
    override fun createAnimator(
        source: View,
        target: View,
        direction: TransitionDirection,
        callback: ScreenTransition.Callback,
    ): Animator {
        val from = if (direction == TransitionDirection.FORWARD) target.width.toFloat() else -target.width.toFloat()
        return ObjectAnimator.ofFloat(target, "translationX", from, 0f).apply {
            duration = 300L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = callback.onTransitionEnd()
            })
            start()
        }
    }
}
