package form

import app.form.FormField.ChoiceOption
import picker.BasePickerScreen

/**
 * Picker screen that lists [items] under the given [title].
 */
class OptionsDialog(
    private val title: String,
    items: List<ChoiceOption>,
    selectedItems: MutableList<ChoiceOption>,
    multiSelect: Boolean = false,
    private val pullToRefresh: Boolean = true,
    private val onSelected: (List<ChoiceOption>) -> Unit
) : BasePickerScreen<ChoiceOption>(
    items = items,
    multiSelect = multiSelect,
    selectedItems = selectedItems,
    onItemsSelected = { onSelected(it) }
) {

    // Created on first use, so the base class and onAttach share one view.
    private val lazyView by lazy {
        LifecycleOptionsDialog(context, this)
    }

    init {
        // Set in init, before the screen is attached.
        loadOnStart = false
    }

    override fun getListView(): LifecycleOptionsDialog = lazyView

    override fun onAttach() {
        super.onAttach()
        // Title and pull-to-refresh are applied on every attach.
        getListView().title = title
        getListView().pullToRefreshEnabled = pullToRefresh
    }
}
