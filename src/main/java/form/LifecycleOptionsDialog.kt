/*
 * Adds nothing to PickerScreenView and only gives a name to the view that OptionsDialog creates.
 */
package form

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import picker.PickerScreenView

class LifecycleOptionsDialog(
    context: Context,
    lifecycleOwner: LifecycleOwner
): PickerScreenView(context, lifecycleOwner)
