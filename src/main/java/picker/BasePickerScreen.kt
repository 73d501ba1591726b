/*
 * Presents a list of GenderOption items and lets the user pick one or several, then reports the
 * choice through onSelected and navigates back. The selection lives in the view's selectedItems,
 * not in this screen. onAttach seeds that view with the given items and initial selection. Clicks
 * go through toggleSelection, and the view's submit button calls selectClicked. setSingleSelect
 * has to run before onAttach, because onAttach copies the flag into the view's canBeEmpty.
 */
package picker

import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.base.screens.base.PaginatedListScreen

abstract class BasePickerScreen(
    private val items: List<GenderOption>? = null,
    private val multiSelect: Boolean = false,
    private val selectedItems: MutableList<GenderOption> = ArrayList(),
    private val onSelected: (List<GenderOption>) -> Unit
) : PaginatedListScreen() {


    init {
        setVisibility2(ActivityAwareScreen.VisibilityState.GONE)
    }

    // When set, tapping the selected item again clears the selection and the view allows submitting nothing
    private var singleSelect = false

    override fun onItemClicked(item: Any?) {
        toggleSelection(item as GenderOption)
    }

    /**
     * Items are matched by id rather than by identity. In multi-select a click adds or removes the
     * item. In single-select it replaces the selection, except when singleSelect is on and the
     * item is already chosen, which empties the list.
     */
    protected open fun toggleSelection(item: GenderOption) {
        val added = (listView as PickerScreenView).selectedItems.firstOrNull { it.id == item.id }


        if (multiSelect) {
            if (added != null) {
                (listView as PickerScreenView).selectedItems.remove(added)
            } else (listView as PickerScreenView).selectedItems.add(item)
        } else if (singleSelect && added != null) {
            (listView as PickerScreenView).selectedItems.clear()
        } else {
            (listView as PickerScreenView).selectedItems.clear()
            (listView as PickerScreenView).selectedItems.add(item)
        }
    }

    fun selectClicked() {
        // Hands over the view's live selection list, so the callback sees the current state at
        // submit time.
        onSelected((listView as PickerScreenView).selectedItems)
        navigator?.goBack()
    }
    fun setSingleSelect(select: Boolean) {
        singleSelect = select
    }

    /**
     * The view must already exist here, since every line below writes straight into it.
     */
    override fun onAttach() {
        super.onAttach()
        (listView as PickerScreenView).canBeEmpty = singleSelect
        (listView as PickerScreenView).onSelectClicked = ::selectClicked

        if (items != null){
            (listView as PickerScreenView).items.addAll(items)
        }

        (listView as PickerScreenView).selectedItems.addAll(selectedItems)
    }
}
