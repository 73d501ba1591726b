/*
 * Modifier transform that appends a top-gravity shadow, applied by CalendarListItem to the first
 * row.
 */
package calendar

import androidx.compose.ui.Modifier
import app.util.ShadowGravity
import app.util.shadowWithGravity

object TopAlignModifier : (Modifier) -> Modifier {
	override operator fun invoke(modifier: Modifier): Modifier {
		return modifier.shadowWithGravity(ShadowGravity.TOP)
	}
}
