/*
 * A single-choice picker over ActivityDetail items that passes the chosen list to onSelected. It
 * sets the view's title and opens a RoomDetailScreen for the item whose info is tapped.
 */
package app.rooms

import app.booking.ActivityDetail
import picker.BasePickerScreen

class RoomSelectionScreen(
        private val title: String,
        items: List<ActivityDetail>,
        selectedItems: List<ActivityDetail>,
        private val onSelected: (List<ActivityDetail>) -> Unit
) : BasePickerScreen(
        items = items,
        multiSelect = false,
        selectedItems = selectedItems.toMutableList(),
        onSelected = { onSelected(it as List<ActivityDetail>) }
) {
    private val view by lazy { RoomPickerScreenView(context, this) }

    init {
        // Loading on start is off because the items are passed in through the constructor.
        setLoadOnStart(false)
    }

    override val listView get() = view

    override fun onAttach() {
        super.onAttach()
        listView.title = title

        listView.infoClicked = {
            navigator?.push(RoomDetailScreen(it))
        }
    }
}
