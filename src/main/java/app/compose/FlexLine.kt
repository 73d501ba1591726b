package app.compose

import androidx.compose.ui.layout.Placeable

/**
 * One line of a FlexRow: its children side by side with [spacing] pixels between them.
 */
internal class FlexLine(
    val placeables: List<Placeable>,
    spacing: Int
) {
    val width: Int = placeables.sumOf { it.width } + (placeables.size - 1).coerceAtLeast(0) * spacing
    val height: Int = placeables.maxOfOrNull { it.height } ?: 0
}
