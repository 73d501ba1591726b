package app.util

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp

/** A tap on the element (outside its fields) closes the keyboard. */
fun Modifier.clearFocusOnTap(): Modifier = composed {
    val focusManager = LocalFocusManager.current
    pointerInput(Unit) { detectTapGestures { focusManager.clearFocus() } }
}

/** [modifier] when [visible], else one that folds the element away. */
fun visibleWhen(modifier: Modifier, visible: Boolean): Modifier = if (visible) modifier else modifier.height(0.dp)
