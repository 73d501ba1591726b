/*
 * Keeps the status bar transparent, with dark or light icons chosen by darkIcons. The style is
 * applied once for each darkIcons value, and again by a lifecycle callback on start or resume.
 */
package app.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.accompanist.systemuicontroller.rememberSystemUiController

@Composable
fun StatusBarColor(darkIcons: Boolean) {
    val controller = rememberSystemUiController()
    // Re-apply the status bar style whenever the screen starts or resumes.
    val update = remember(controller, darkIcons) {
        { _: LifecycleOwner, event: Lifecycle.Event ->
            when (event) {
                Lifecycle.Event.ON_START,
                Lifecycle.Event.ON_RESUME -> {
                    controller.setStatusBarColor(
                        color = Color.Transparent,
                        darkIcons = darkIcons
                    )
                }
                else -> {}
            }
        }
    }
    // The callback is remembered with controller and darkIcons as keys, so it is rebuilt only when
    // either changes.
    OnLifecycleEvent(update)
    // Applies the style on first composition and on each darkIcons change, without waiting for a
    // lifecycle event.
    LaunchedEffect(darkIcons) {
        controller.setStatusBarColor(
            color = Color.Transparent,
            darkIcons = darkIcons
        )
    }
}
