/*
 * Adds pinch or scroll zooming, panning and double-tap zooming to a composable, with all values
 * kept in a shared ZoomState. Gesture handlers write scale and offset into that state. Each offset
 * passes through clampOffset, which uses the container size recorded by onSizeChanged, so zoomed
 * content cannot be dragged past its edges. The graphics layer then reads the state to draw the
 * content scaled and shifted.
 */
package app.util

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.animateTo
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import app.compose.awaitScrollGesture
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

/**
 * Remember a [ZoomState] with min/max zoom factors.
 */
@Composable
fun rememberZoomAndPanState(minZoom: Float = 1f, maxZoom: Float = 3f): ZoomState {
    // The same ZoomState survives recompositions, while the zoom limits are reassigned on every
    // call so new arguments take effect.
    val state = remember { ZoomState() }
    state.minZoom = minZoom
    state.maxZoom = maxZoom
    return state
}

/**
 * Attach pinch-to-zoom, drag-to-pan and double-tap-to-zoom behavior to a [Modifier].
 */
@Composable
fun Modifier.zoomAndPannable(
    state: ZoomState,
    applyGraphicsLayer: Boolean = true,
    enabled: Boolean = true,
    transformGestures: Boolean = true,
): Modifier {
    // When disabled, no gesture handling, size tracking or graphics layer is added.
    if (!enabled) return this

    // Stays 0x0 until the first onSizeChanged callback, so clamping before layout works against an
    // empty container.
    var containerSize by remember { mutableStateOf(IntSize(0, 0)) }
    val coroutineScope = rememberCoroutineScope()

    // Size of the content fitted into the container, multiplied by the zoom factor
    fun scaledContentSize(): Size =
        calculateFittedSize(
            if (state.contentSize == Size.Unspecified) Size.Zero else state.contentSize,
            containerSize.width,
            containerSize.height,
        ) * state.scale

    // Keep the content within the bounds of the container
    fun clampOffset(offset: Offset): Offset {
        val scaledSize = scaledContentSize()
        // The content is scaled around its centre, so it may shift by half the overflow each way.
        // For example, a scaled width of 2000 in a 1000 container gives maxX = 500, and an x
        // offset of 700 is clamped to 500. Content no larger than the container gets a limit of 0
        // and stays centred.
        val maxX = max(0f, (scaledSize.width - containerSize.width) / 2f)
        val maxY = max(0f, (scaledSize.height - containerSize.height) / 2f)
        return Offset(max(-maxX, min(maxX, offset.x)), max(-maxY, min(maxY, offset.y)))
    }

    // The pointer input modifiers sit before graphicsLayer, so gestures are read in the
    // untransformed layout space rather than the scaled content.
    return this
        .then(
            Modifier
                .onSizeChanged { size ->
                    containerSize = size
                }
                .pointerInput(Unit) {
                    // Zoom and drag
                    val gesture = { _: Offset, pan: Offset, zoom: Float, _: Float ->
                        state.scale = max(state.minZoom, min(state.maxZoom, state.scale * zoom))

                        //apply pan according to the zoom factor
                        val newTranslated = state.offset + pan
                        state.offset = clampOffset(newTranslated)
                    }
                    // Chooses between full multi-touch transform detection and awaitScrollGesture.
                    // Both feed the same handler, which clamps scale to minZoom..maxZoom and
                    // clamps the offset.
                    if (transformGestures) {
                        detectTransformGestures(onGesture = gesture)
                    } else {
                        awaitScrollGesture(onGesture = gesture)
                    }
                }
                .pointerInput(Unit) {
                    // Double tap cycles the scale 1 → 2 → 3 → 1. A scale below 2 targets 2, from 2
                    // up to 3 targets 3, and 3 or more resets to 1. These steps are fixed and do
                    // not read minZoom or maxZoom.
                    detectTapGestures(onDoubleTap = {
                        val targetScale = when {
                            state.scale >= 3f -> 1f
                            state.scale >= 2f -> 3f
                            else -> 2f
                        }

                        coroutineScope.launch {
                            // The spring writes every animated frame into the state. Each frame
                            // the offset is clamped again, so zooming out pulls the content back
                            // inside the shrinking bounds.
                            AnimationState(initialValue = state.scale).animateTo(
                                targetValue = targetScale,
                                animationSpec = SpringSpec(stiffness = 200f),
                                block = {
                                    state.scale = value
                                    state.offset = clampOffset(state.offset)
                                }
                            )
                        }
                    })
                }
        )
        .then(if (applyGraphicsLayer) {
            // When applyGraphicsLayer is false, the gestures still update the state, but nothing
            // in this modifier draws the scale or offset.
            Modifier.graphicsLayer(
                scaleX = state.scale,
                scaleY = state.scale,
                translationX = state.offset.x,
                translationY = state.offset.y,
            )
        } else Modifier)
}
