/*
 * Holds observable Compose state for a drawer. It keeps an untyped snapshot item list, visible and
 * expanded flags, and a dismiss callback that takes a Member.
 */
package dashboard.views

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import app.content.Member

class DrawerState {
    val items = mutableStateListOf<Any>()

    private val visible = mutableStateOf(false)
    private val expanded = mutableStateOf(false)
    var isVisible: Boolean
        get() = visible.value
        set(value) { visible.value = value }
    var isExpanded: Boolean
        get() = expanded.value
        set(value) { expanded.value = value }

    /**
     * This is a no-op until the owner assigns a handler.
     */
    var onDismiss: (Member) -> Unit = {}
}
