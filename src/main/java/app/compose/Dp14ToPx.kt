/*
 * Converts a fixed 14 dp to pixels for a given Density, and can be passed as a plain function
 * value.
 */
package app.compose

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

object Dp14ToPx : Function1<Density, Float> {

    override fun invoke(density: Density): Float {
        return toPx(density)
    }

    fun toPx(density: Density): Float {
        return with(density) { 14.dp.toPx() }
    }
}
