/*
 * Holds Compose state for a PickerItem picker: an observable item list, edit and selection flags,
 * and dismiss and click callbacks. It registers no update listener and has no release, so held
 * items change only when callers edit items.
 */
package dashboard.views

import suspensions.Suspension as PickerItem
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

class ItemPickerState {
    val items = mutableStateListOf<PickerItem>()
    private val editMode = mutableStateOf(false)
    private val selectionMode = mutableStateOf(false)
    /**
     * Defaults to a no-op until setOnDismiss replaces it.
     */
    private var onDismiss: () -> Unit = { }
    private var onItemClick: (PickerItem) -> Unit = { _ -> }
    fun getEditMode() = editMode.value
    fun setEditMode(value: Boolean) { editMode.value = value }
    fun getSelectionMode() = selectionMode.value
    fun setSelectionMode(value: Boolean) { selectionMode.value = value }
    fun getOnDismiss() = onDismiss
    fun setOnDismiss(value: () -> Unit) { onDismiss = value }
    fun getOnItemClick() = onItemClick
    fun setOnItemClick(value: (PickerItem) -> Unit) { onItemClick = value }
}
