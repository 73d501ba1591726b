/*
 * Adapts BasePickerScreen to items of type T by casting the selected list back to List<T> before
 * passing it to onSelected. It also supplies a lazily built view whose title and pull-to-refresh
 * flag are set in onAttach.
 */
package form

import picker.BasePickerScreen
import picker.GenderOption

/**
 * Picker screen that lists [items] under the given [title].
 */
class OptionsDialog<T : GenderOption>(
    private val title: String,
    items: List<T>,
    selectedItems: MutableList<T>,
    multiSelect: Boolean = false,
    private val pullToRefresh: Boolean = true,
    private val onSelected: (List<T>) -> Unit
) : BasePickerScreen(
    items = items,
    multiSelect = multiSelect,
    selectedItems = selectedItems.toMutableList<GenderOption>(),
    onSelected = { @Suppress("UNCHECKED_CAST") onSelected(it as List<T>) }
) {

    // Created on first use of listView and reused after that, so every access sees the same view.
    private val lazyView by lazy {
        LifecycleOptionsDialog(context, this)
    }

    init {
        setLoadOnStart(false)
    }

    override val listView: LifecycleOptionsDialog get() = lazyView

    override fun onAttach() {
        super.onAttach()
        listView.title = title
        listView.setPullToRefreshEnabled(pullToRefresh)
    }
}
