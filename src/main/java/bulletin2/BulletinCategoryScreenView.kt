/*
 * Draws each bulletin category in the picker list as a 60dp cell with a checkmark, marked selected
 * when any selected item shares its id.
 */
package bulletin2

import android.content.Context
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.compose.ImageTextSubtitleCellWithDivider
import picker.PickerScreenView

class BulletinCategoryScreenView(context: Context, lifecycleOwner: LifecycleOwner): PickerScreenView(context, lifecycleOwner) {

    @Composable
    override fun renderCell(i: Int) {
        // The cast assumes the list holds only BulletinCategory items; any other type throws
        // ClassCastException.
        val v = items[i] as BulletinCategory
        // Only the last row shows the bottom divider. Selection is matched by id, not by instance.
        // Remembering the click lambda per category keeps it stable across recompositions.
        ImageTextSubtitleCellWithDivider(
            Modifier.height(60.dp),
            false,
            title = v.title,
            showCheckmark = true,
            showBottomDivider = i == items.lastIndex,
            selected = selectedItems.any { (it as BulletinCategory).id == v.id },
            onClick = remember(v) { { onItemClicked(v) }}
        )
    }
}
