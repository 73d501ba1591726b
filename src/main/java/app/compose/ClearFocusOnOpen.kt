/*
 * Clears focus when isOpen turns true, or on entering composition already open, unless enabled is
 * false.
 */
package app.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalFocusManager

@Composable
fun ClearFocusOnOpen(
    isOpen:  Boolean,
    enabled: Boolean = true
) {
    if (enabled) {
        val focusManager = LocalFocusManager.current
        // Keyed on isOpen, so it reruns only when that flag changes.
        LaunchedEffect(isOpen) {
            if (isOpen) {
                focusManager.clearFocus()
            }
        }
    }
}
