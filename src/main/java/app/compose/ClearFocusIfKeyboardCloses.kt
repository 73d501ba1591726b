/*
 * Clears keyboard focus when the on-screen keyboard goes from shown to hidden. Each change in
 * keyboard visibility restarts the effect, which waits 100 ms and then compares the new value with
 * the last settled one.
 */
package app.compose

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalFocusManager
import kotlinx.coroutines.delay

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ClearFocusIfKeyboardCloses() {
    val focusManager      = LocalFocusManager.current
    val isKeyboardVisible = WindowInsets.isImeVisible

    // Null until the first effect run finishes, so the first visibility seen is only recorded and
    // never clears focus.
    var prevKeyboardVisible by remember { mutableStateOf<Boolean?>(null) }

    LaunchedEffect(isKeyboardVisible) {
        // A visibility change during this wait cancels the run, so only a state that lasts 100 ms
        // is acted on.
        delay(100)
        if (prevKeyboardVisible == null) {
            prevKeyboardVisible = isKeyboardVisible
        } else if (!isKeyboardVisible && prevKeyboardVisible != isKeyboardVisible) {
            focusManager.clearFocus()
            prevKeyboardVisible = isKeyboardVisible
        } else {
            prevKeyboardVisible = isKeyboardVisible
        }
    }
}
