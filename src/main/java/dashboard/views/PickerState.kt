/*
 * Holds observable Compose state for a picker of CareerItem values, imported as ParsedItem. It
 * keeps a snapshot list, visible and expanded flags, and action and dismiss callbacks that the
 * owner assigns.
 */
package dashboard.views

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import app.career.CareerItem as ParsedItem

class PickerState {

    val items = mutableStateListOf<ParsedItem>()

    private val visible = mutableStateOf(false)
    private val expanded = mutableStateOf(false)
    var isVisible: Boolean
        get() = visible.value
        set(value) { visible.value = value }
    var isExpanded: Boolean
        get() = expanded.value
        set(value) { expanded.value = value }

    var onAction: () -> Unit = {}
    var onDismiss: (ParsedItem) -> Unit = {}

}
