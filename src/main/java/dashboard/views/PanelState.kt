/*
 * Holds observable Compose state for a panel of Bulletin entries. It keeps an untyped snapshot
 * list, visible and expanded flags, and eight callback slots, each a no-op until the owner
 * replaces it.
 */
package dashboard.views

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import app.content.Member
import bulletin2.Bulletin

class PanelState {

    val items = mutableStateListOf<Any>()

    private val visible = mutableStateOf(false)
    private val expanded = mutableStateOf(false)
    var isVisible: Boolean
        get() = visible.value
        set(value) { visible.value = value }
    var isExpanded: Boolean
        get() = expanded.value
        set(value) { expanded.value = value }

    var onItemClick: (Bulletin) -> Unit = {}
    var onSelect: (Bulletin.Owner) -> Unit = {}
    var onDismiss: (Member) -> Unit = {}
    var onTextChange: (Bulletin, String) -> Unit = { _, _ -> }
    /**
     * The second argument is a callback handed to the handler along with the Bulletin.
     */
    var onConfirm: (Bulletin, () -> Unit) -> Unit = { _, _ -> }
    var onItemAction: (Bulletin) -> Unit = {}
    var onToggle: (Bulletin, Boolean) -> Unit = { _, _ -> }
    var onAction: () -> Unit = {}
}
