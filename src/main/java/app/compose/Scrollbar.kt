/*
 * Adds a scroll position indicator drawn over a scrollable's content.
 */
package app.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Draws a thin bar at the right edge that shows where [state] is scrolled to. */
fun Modifier.scrollbar(state: ScrollState): Modifier = drawWithContent {
    drawContent()
    // No bar is drawn when there is nothing to scroll, or while the state still reports
    // Int.MAX_VALUE, which it does before its content is measured.
    if (state.maxValue <= 0 || state.maxValue == Int.MAX_VALUE) return@drawWithContent
    val viewport = size.height
    val total = viewport + state.maxValue
    // The bar's height is the visible share of the whole. For example, a 1000 px viewport with a
    // maxValue of 3000 gives 1000 * 1000 / 4000 = 250 px.
    val barHeight = viewport * viewport / total
    // The top moves linearly from 0 to viewport minus bar height as value goes from 0 to maxValue.
    val top = (viewport - barHeight) * state.value / state.maxValue
    drawRect(Color.Gray.copy(alpha = 0.5f), Offset(size.width - 3.dp.toPx(), top), Size(3.dp.toPx(), barHeight))
}
