/*
 * Holds Compose state for a NewsItem list screen: the observable item list, edit and selection
 * flags, and callbacks for click, long click, selection, selection change, dismiss, drag and drop.
 * The constructor registers a listener under NewsItem::class in ListenerRegistry that refreshes
 * held items from update lists, and release removes it. Only items and the two flags are snapshot
 * state, so swapping a callback does not trigger recomposition.
 */
package dashboard.views

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import app.core.ListenerRegistry
import news.NewsItem

class ItemListState {
    val items = mutableStateListOf<NewsItem>()
    private val editMode = mutableStateOf(false)
    private val selectionMode = mutableStateOf(false)
    private var onItemClick: (NewsItem) -> Unit = { _ -> }
    /**
     * The handler gets the item plus a () -> Unit that the invoking code supplies, so what that
     * function does is decided at the call site.
     */
    private var onItemLongClick: (NewsItem, () -> Unit) -> Unit = { _, _ -> }
    private var onItemSelected: (NewsItem) -> Unit = { _ -> }
    private var onSelectionChanged: (NewsItem, Boolean) -> Unit = { _, _ -> }
    private var onDismiss: () -> Unit = { }
    private var onItemDragged: (NewsItem) -> Unit = { _ -> }
    /**
     * Unlike the other item callbacks, the drop callback takes a String, not a NewsItem.
     */
    private var onItemDropped: (String) -> Unit = { _ -> }

    fun getEditMode() = editMode.value
    fun setEditMode(value: Boolean) { editMode.value = value }
    fun getSelectionMode() = selectionMode.value
    fun setSelectionMode(value: Boolean) { selectionMode.value = value }
    fun getOnDismiss() = onDismiss
    fun setOnDismiss(value: () -> Unit) { onDismiss = value }
    fun getOnSelectionChanged() = onSelectionChanged
    fun setOnSelectionChanged(value: (NewsItem, Boolean) -> Unit) { onSelectionChanged = value }
    fun getOnItemClick() = onItemClick
    fun setOnItemClick(value: (NewsItem) -> Unit) { onItemClick = value }
    fun getOnItemLongClick() = onItemLongClick
    fun setOnItemLongClick(value: (NewsItem, () -> Unit) -> Unit) { onItemLongClick = value }
    fun getOnItemSelected() = onItemSelected
    fun setOnItemSelected(value: (NewsItem) -> Unit) { onItemSelected = value }
    fun getOnItemDragged() = onItemDragged
    fun setOnItemDragged(value: (NewsItem) -> Unit) { onItemDragged = value }
    fun getOnItemDropped() = onItemDropped
    fun setOnItemDropped(value: (String) -> Unit) { onItemDropped = value }

    /** Removes the update listener that this instance added; its screen calls it when destroyed. */
    var release: () -> Unit = { }
        private set

    /**
     * The listener keeps size and order and never adds items: held [a1, b2] with an update [a1',
     * c3] becomes [a1', b2], c3 is ignored, and if an update holds two items with one id the first
     * wins.
     */
    init {
        val cls = NewsItem::class
        val listeners = ListenerRegistry.listeners()
        val existing = listeners[cls] ?: mutableListOf()
        // On updates, replace each held item with a newer instance that has the same id
        @Suppress("UNCHECKED_CAST")
        val listener = { updatedItems: List<NewsItem> ->
            val refreshed = items.map { cache ->
                updatedItems.firstOrNull { it.id == cache.id && it !== cache } ?: cache
            }
            items.clear()
            items.addAll(refreshed)
        } as (List<Any>) -> Unit
        existing.add(listener)
        // Putting the list back makes a newly created list for a missing key reachable through the
        // map; for an existing key it reinserts the same list.
        listeners[cls] = existing
        release = { listeners[cls]?.remove(listener) }
    }
}
