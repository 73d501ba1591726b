/*
 * Holds Compose state for a tree of Poll nodes: the selected node, expanded and focus flags, and a
 * callback that takes a Poll and a Poll.PollOption.
 */
package dashboard.views

import app.content.Poll
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf

class SearchTreeState {
    private val selectedNode = mutableStateOf<Poll?>(null)
    private val expanded = mutableStateOf(false)
    private val hasFocus = mutableStateOf(false)
    private var onNodeSelected: (Poll, Poll.PollOption) -> Unit = { _, _ -> }
    /**
     * Recomputed when selectedNode changes, but its readers are notified only when the boolean
     * flips, so moving from one Poll to another does not notify them.
     */
    private val hasSelection = derivedStateOf { selectedNode.value != null }

    fun getHasFocus() = hasFocus.value
    fun getOnNodeSelected() = onNodeSelected
    fun getSelectedNode() = selectedNode.value
    fun getHasSelection() = hasSelection.value
    fun getExpanded() = expanded.value
    fun setExpanded(value: Boolean) { expanded.value = value }
    fun setHasFocus(value: Boolean) { hasFocus.value = value }
    fun setOnNodeSelected(value: (Poll, Poll.PollOption) -> Unit) { onNodeSelected = value }
    fun setSelectedNode(value: Poll?) { selectedNode.value = value }
}
