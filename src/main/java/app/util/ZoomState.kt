package app.util

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import kotlin.math.min

/** The zoom factor and pan offset of zoomable content, and the size of that content. */
class ZoomState {
    var scale by mutableStateOf(1f)
    var offset by mutableStateOf(Offset.Zero)
    var contentSize by mutableStateOf(Size.Unspecified)
    var minZoom = 1f
    var maxZoom = 3f
}

/** The size of [contentSize] scaled to fit a container of [width] x [height], keeping its aspect ratio. */
fun calculateFittedSize(contentSize: Size, width: Int, height: Int): Size {
    if (contentSize.width <= 0f || contentSize.height <= 0f) return Size(width.toFloat(), height.toFloat())
    val factor = min(width / contentSize.width, height / contentSize.height)
    return Size(contentSize.width * factor, contentSize.height * factor)
}
