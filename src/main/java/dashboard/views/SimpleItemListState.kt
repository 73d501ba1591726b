/*
 * Holds Compose state for a PhotoAlbum list screen: the observable item list, edit and selection
 * flags, and click and dismiss callbacks. The constructor adds a listener under PhotoAlbum::class
 * in ListenerRegistry that replaces held albums with newer instances of the same id, and release
 * removes it.
 */
package dashboard.views

import photoalbums.PhotoAlbum
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import app.core.ListenerRegistry

class SimpleItemListState {
    val items = mutableStateListOf<PhotoAlbum>()
    private val editMode = mutableStateOf(false)
    private val selectionMode = mutableStateOf(false)
    /**
     * Defaults to a no-op, so a click before setOnItemClick runs does nothing.
     */
    private var onItemClick: (PhotoAlbum) -> Unit = { _ -> }
    private var onDismiss: () -> Unit = { }

    fun getEditMode() = editMode.value
    fun setEditMode(value: Boolean) { editMode.value = value }
    fun getSelectionMode() = selectionMode.value
    fun getOnDismiss() = onDismiss
    fun setOnDismiss(value: () -> Unit) { onDismiss = value }
    fun setSelectionMode(value: Boolean) { selectionMode.value = value }
    fun getOnItemClick() = onItemClick
    fun setOnItemClick(value: (PhotoAlbum) -> Unit) { onItemClick = value }

    /** Removes the update listener that this instance added; its screen calls it when destroyed. */
    var release: () -> Unit = { }
        private set

    init {
        val cls = PhotoAlbum::class
        val listeners = ListenerRegistry.listeners()
        val existing = listeners[cls] ?: mutableListOf()
        // On updates, replace each held item with a newer instance that has the same id
        @Suppress("UNCHECKED_CAST")
        val listener = { updatedItems: List<PhotoAlbum> ->
            val refreshed = items.map { cache ->
                updatedItems.firstOrNull { it.id == cache.id && it !== cache } ?: cache
            }
            items.clear()
            items.addAll(refreshed)
        } as (List<Any>) -> Unit
        existing.add(listener)
        // Putting the list back makes a list created above for a missing key reachable through the
        // map.
        listeners[cls] = existing
        // Release removes this exact lambda from the map fetched above; a missing key makes the
        // safe call a no-op, and a second call removes nothing more.
        release = { listeners[cls]?.remove(listener) }
    }
}
