/*
 * Performs the same 14 dp to pixel conversion as Dp14ToPx, as a separate singleton function
 * object.
 */
package app.compose

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

object Dp14ToPxSecond : Function1<Density, Float> {

    override fun invoke(density: Density): Float {
        return toPx(density)
    }

    fun toPx(density: Density): Float {
        return with(density) { 14.dp.toPx() }
    }
}
