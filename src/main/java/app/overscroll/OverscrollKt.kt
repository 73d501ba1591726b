/*
 * Lays content out with extra room around it for an overscroll layer, and picks the overscroll
 * effect to use. On API 31 and up, the outer ShrinkMeasure wraps GrowMeasure. GrowMeasure pads the
 * content's size by twice OverscrollLayerPadding and offsets it. ShrinkMeasure then reports the
 * size minus that padding and places the result in a layer shifted back, so parents see the
 * content's own size while the layer reaches past it on every side.
 */
package app.overscroll

import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Constraints

/**
 * With an extraSize of 20 px, 100x50 content becomes 120x70 placed at (10,10), then is reported as
 * 100x50 and placed at (-10,-10), so the content sits back at its origin.
 */
internal val overscrollModifier = if (Build.VERSION.SDK_INT >= 31) Modifier.layout(ShrinkMeasure::measure).layout(GrowMeasure::measure) else Modifier

// Reports a size reduced by twice the padding and places the content shifted back by half of it
internal object ShrinkMeasure {
    fun measure(scope: MeasureScope, measurable: Measurable, constraints: Constraints): MeasureResult {
        val placeable = measurable.measure(constraints)

        val extraSize = with(scope) {
            (OverscrollLayerPadding * 2).roundToPx()
        }
        return scope.layout(
            (placeable.measuredWidth - extraSize).coerceAtLeast(0), (placeable.measuredHeight - extraSize).coerceAtLeast(0)
        ) {
            Placement(placeable, extraSize).place(this)
        }
    }

    private class Placement(val placeable: Placeable, val extraSize: Int) {
        fun place(scope: Placeable.PlacementScope) {
            // When the padded size breaks the constraints, width differs from measuredWidth and
            // the framework centres the content, so half that gap is subtracted to keep the offset
            // exact.
            val x = -extraSize / 2 - (placeable.measuredWidth - placeable.width) / 2
            val y = -extraSize / 2 - (placeable.measuredHeight - placeable.height) / 2
            with(scope) {
                placeable.placeWithLayer(x, y)
            }
        }
    }
}

// Reports a size enlarged by twice the padding and places the content offset by half of it
internal object GrowMeasure {
    fun measure(scope: MeasureScope, measurable: Measurable, constraints: Constraints): MeasureResult {
        val placeable = measurable.measure(constraints)

        val extraSize = with(scope) {
            (OverscrollLayerPadding * 2).roundToPx()
        }
        return scope.layout(
            placeable.measuredWidth + extraSize, placeable.measuredHeight + extraSize
        ) {
            GrowPlacement(
                placeable, extraSize
            ).place(this)
        }
    }

    private class GrowPlacement(val placeable: Placeable, val extraSize: Int) {
        fun place(scope: Placeable.PlacementScope) {
            with(scope) {
                placeable.place(extraSize / 2, extraSize / 2)
            }
        }
    }
}

@Composable
internal fun rememberOverscrollEffect(): OverscrollEffect {
    val context = LocalContext.current
    // One effect is remembered per context and configuration, and the no-op effect is used when no
    // configuration is provided.
    return LocalOverscrollConfiguration.current?.let { config ->
        // Create the android overscroll effect based on the overscroll configuration
        remember(context, config) {
            AndroidEdgeEffectOverscrollEffect(context, config)
        }
    } ?: NoOpOverscrollEffect // No overscroll configuration provided
}
