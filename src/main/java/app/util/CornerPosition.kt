package app.util

import androidx.compose.foundation.shape.CornerSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import app.theme.AppTheme

/** Which corners of a grouped list's cell are rounded: the top ones of the first, the bottom ones of the last. */
enum class CornerPosition {
    TOP,
    BOTTOM,
}

/**
 * Clips the element to the card shape with only the corners at [position] rounded.
 */
fun Modifier.clipCorners(position: CornerPosition): Modifier = composed {
    val shape = AppTheme.shapes.card
    val none = CornerSize(0.dp)
    clip(
        when (position) {
            CornerPosition.TOP -> shape.copy(bottomStart = none, bottomEnd = none)
            CornerPosition.BOTTOM -> shape.copy(topStart = none, topEnd = none)
        }
    )
}
