/*
 * Lays out children left to right and wraps them onto a new line when the current line runs out of
 * width. Each child is measured once with no size limits. The children are then grouped into
 * FlexLine rows, and the rows are stacked top to bottom with the given vertical spacing. Each row
 * is aligned horizontally within the full available width.
 */
package app.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset
import androidx.compose.ui.util.fastForEach
import kotlin.math.roundToInt

@Composable
fun FlexRow(
    horizontalSpacing: Dp = 0.dp,
    verticalSpacing: Dp = 0.dp,
    alignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable () -> Unit
) {
    // Keyed on the three settings, so the policy is rebuilt only when one of them changes.
    val measurePolicy = remember(horizontalSpacing, verticalSpacing, alignment) {
        MeasurePolicy { measurables, constraints ->
            val hSpacing = horizontalSpacing.toPx().roundToInt()
            val vSpacing = verticalSpacing.toPx().roundToInt()
            val lines = mutableListOf<FlexLine>()
            var lineChildren = mutableListOf<Placeable>()
            var workingConstraints = constraints

            measurables.fastForEach {
                // Children are measured without limits, so none is squeezed to fit. The first
                // child on a line is always kept there even when it is wider than the row.
                val p = it.measure(Constraints())
                // Start a new line when the child no longer fits in the remaining width
                if (lineChildren.isNotEmpty() && p.width !in workingConstraints.minWidth..workingConstraints.maxWidth) {
                    lines.add(FlexLine(lineChildren, hSpacing))
                    lineChildren = mutableListOf()
                    workingConstraints = constraints
                }
                // Shrinks the remaining width by the child plus one gap. Example: maxWidth 100,
                // gap 8 and three 40-wide children leave 52 after the first and 4 after the
                // second, so the third starts a new line.
                workingConstraints = workingConstraints.offset(horizontal = -(p.width + hSpacing))
                lineChildren.add(p)
            }
            // The loop only closes a line when a later child fails to fit, so the last line is
            // added here.
            lines.add(FlexLine(lineChildren, hSpacing))

            // The row always takes the full maximum width, which is also the space each line is
            // aligned within.
            val width = constraints.maxWidth
            // Gaps fall only between lines, hence size minus one, and the sum is capped at the
            // maximum height.
            val height = (lines.sumOf { it.height } + ((lines.size - 1) * vSpacing)).coerceAtMost(constraints.maxHeight)

            layout(width, height) {
                var y = 0
                lines.fastForEach {
                    var x = alignment.align(it.width, width, LayoutDirection.Ltr)

                    it.placeables.fastForEach {
                        it.placeRelative(x, y)
                        x += it.width + hSpacing
                    }
                    y += it.height + vSpacing
                }
            }
        }
    }

    Layout(content = content, modifier = Modifier, measurePolicy = measurePolicy)
}
