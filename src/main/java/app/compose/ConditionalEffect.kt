/*
 * Runs the effect once when Compose remembers this object, and only if the guard returns true
 * then; forgetting or abandoning does nothing.
 */
package app.compose

import androidx.compose.runtime.RememberObserver

internal class ConditionalEffect(
    private val canRunEffect: () -> Boolean,
    private val effect: () -> Unit
): RememberObserver {
    override fun onAbandoned() {

    }

    override fun onForgotten() {

    }

    override fun onRemembered() {
        if (canRunEffect()) {
            effect()
        }
    }
}
