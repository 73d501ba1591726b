/*
 * Displays a paginated list of Ixvario items of one ItemType, either the top level or the children
 * of parentId. Each reload starts an ItemPageRequest for the current page and feeds its result to
 * the list or to an error alert. Clicking an item opens a nested list when it has children and a
 * BulletinDeleteEvent screen otherwise. While attached, the screen is registered in
 * ListenerRegistry so that updated items with matching ids replace the ones already shown.
 */
package ui.itemlist

import ixvario.Ixvario
import app.ixvario.detail.BulletinDeleteEvent
import app.config.ItemType
import app.core.ListenerRegistry
import app.util.openSearchScreen
import nl.fentevex.base.screens.base.PaginatedListScreen

open class ItemListScreen protected constructor(
    private val itemType: ItemType,
    private val parentId: String?,
    private val title: String
) : PaginatedListScreen() {

    companion object {

        /**
         * A replaceable creator for screens of this class, since the constructor is protected.
         */
        var factory: (ItemType, String?, String) -> ItemListScreen = { itemType, parentId, title ->
            ItemListScreen(itemType, parentId, title)
        }

    }

    private val viewModel by lazy { IxvarioListScreenView(context, this) }

    override val listView: IxvarioListScreenView
        get() = viewModel

    override fun reload(reset: Boolean) {
        super.reload(reset)
        // The reset flag is passed through to the callbacks, so onItemsLoaded and showErrorAlert
        // know whether this was a fresh load.
        setPager(ItemPageRequest(itemType, parentId, pageNumber = getPage(), onSuccess = { _, list ->
            onItemsLoaded(reset, list)
        }, onFailure = { _, _ ->
            showErrorAlert(reset)
        }))
    }

    override fun onItemClicked(item: Any?) {
        onItemClicked(item as Ixvario)
    }

    protected open fun onItemClicked(item: Ixvario) {
        if (item.hasChildren) {
            navigator?.push(
                ItemListScreen(
                    itemType,
                    item.id, item.title
                )
            )
        } else {
            navigator?.push(BulletinDeleteEvent(ixvario = item))
        }
    }

    // Swaps in updated instances of items that are already listed, matched by id
    private fun onItemsUpdated(list: List<Ixvario>) {
        // An empty update list, or one whose first item has a different type key, is ignored.
        val newType = list.firstOrNull()?.type ?: return
        if (newType.key != itemType.key) return
        val items = listView.items
        var hasReplaced = false
        val copy = items.map {
            // The identity check skips the exact same instance, so only a genuinely new object
            // counts as a replacement.
            val item = list.firstOrNull { item -> item.id == (it as Ixvario).id && item !== it }
            if (item != null) {
                hasReplaced = true
            }
            item ?: it
        }
        // The shown items are cleared and refilled only when at least one item changed.
        if (hasReplaced) {
            items.clear()
            items.addAll(copy)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Removal depends on this new bound reference comparing equal to the one added in
        // onAttach.
        val listener = ::onItemsUpdated
        with(ListenerRegistry.listeners) {
            val key = Ixvario::class
            // If no list exists yet for the key, an empty one is stored.
            this[key] = (this[key] ?: mutableListOf()).apply { remove(listener as (List<Any>) -> Unit) }
        }
    }

    override fun onAttach() {
        super.onAttach()
        // The search action and title are set again on every attach.
        listView.onSearchActionClicked = { openSearchScreen() }
        listView.title = title
        val listener = ::onItemsUpdated
        with(ListenerRegistry.listeners) {
            val key = Ixvario::class
            // The listener registered here is removed again in onDetach.
            this[key] = (this[key] ?: mutableListOf()).apply { add(listener as (List<Any>) -> Unit) }
        }
    }

}
