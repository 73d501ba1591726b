/*
 * Holds Compose state for a Product list screen: the observable item list, edit and selection
 * flags, and click and dismiss callbacks. On construction it adds a listener to ListenerRegistry
 * under Product::class that swaps held items for newer instances with matching ids, and release
 * takes it off again. Composition reads of items and flags subscribe to changes, while the
 * callbacks are plain fields whose replacement causes no recomposition.
 */
package dashboard.views

import app.catalog.Product
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import app.core.ListenerRegistry

class ItemGroupListState {
    val items = mutableStateListOf<Product>()
    private val editMode = mutableStateOf(false)
    private val selectionMode = mutableStateOf(false)
    /**
     * Defaults to a no-op, so invoking it before setOnItemClick runs does nothing.
     */
    private var onItemClick: (Product) -> Unit = { _ -> }
    private var onDismiss: () -> Unit = { }

    fun getEditMode() = editMode.value
    fun setEditMode(value: Boolean) { editMode.value = value }
    fun getSelectionMode() = selectionMode.value
    fun getOnDismiss() = onDismiss
    fun setOnDismiss(value: () -> Unit) { onDismiss = value }
    fun setSelectionMode(value: Boolean) { selectionMode.value = value }
    fun getOnItemClick() = onItemClick
    fun setOnItemClick(value: (Product) -> Unit) { onItemClick = value }

    /** Removes the update listener that this instance added; its screen calls it when destroyed. */
    var release: () -> Unit = { }
        private set

    init {
        val cls = Product::class
        val listeners = ListenerRegistry.listeners()
        val existing = listeners[cls] ?: mutableListOf()
        // On updates, replace each held item with a newer instance that has the same id
        @Suppress("UNCHECKED_CAST")
        val listener = { updatedItems: List<Product> ->
            val refreshed = items.map { cache ->
                updatedItems.firstOrNull { it.id == cache.id && it !== cache } ?: cache
            }
            items.clear()
            items.addAll(refreshed)
        } as (List<Any>) -> Unit
        existing.add(listener)
        // Putting the list back makes a list created above for a missing key reachable through the
        // map; for an existing key it reinserts the same list.
        listeners[cls] = existing
        release = { listeners[cls]?.remove(listener) }
    }
}
