/*
 * A reusable Modifier transform that appends a bottom-gravity shadow; CalendarListItem applies it
 * to the last row.
 */
package calendar

import androidx.compose.ui.Modifier
import app.util.ShadowGravity
import app.util.shadowWithGravity

object BottomAlignModifier : (Modifier) -> Modifier {
	override operator fun invoke(modifier: Modifier): Modifier {
		return modifier.shadowWithGravity(ShadowGravity.BOTTOM)
	}
}
