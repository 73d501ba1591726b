package app.rooms

import app.booking.ActivityDetail
import picker.BasePickerScreen

/**
 * Single-choice picker over the given rooms. onSelected still receives a list.
 */
class RoomSelectionScreen(
        private val title: String,
        items: List<ActivityDetail>,
        selectedItems: List<ActivityDetail>,
        private val onSelected: (List<ActivityDetail>) -> Unit
) : BasePickerScreen<ActivityDetail, RoomPickerScreenView>(
        items = items,
        multiSelect = false,
        selected = selectedItems,
        onSelected = onSelected
) {
    private val view by lazy { RoomPickerScreenView(requireContext(), this) }

    init {
        // The items come in through the constructor, so nothing is loaded when the screen starts.
        setLoadOnStart(false)
    }

    override fun getPickerView() = view

    override fun onAttach() {
        super.onAttach()
        getPickerView().setTitle(title)

        getPickerView().setInfoClicked {
            navigator?.push(RoomDetailScreen(it))
        }
    }
}
