package app.rooms

import app.booking.ActivityDetail
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.textpage.TextPageScreenView

/**
 * Shows one room from the room picker (its info icon): the room's images, title, subtitle and
 * description.
 */
class RoomDetailScreen(private val room: ActivityDetail) : ActivityAwareScreen() {
    private val view by lazy { TextPageScreenView(context, this) }

    init {
        // Pushed from the room picker, which also hides the bar.
        setVisibility2(VisibilityState.GONE)
    }

    override fun createView() = view

    override fun onAttach() {
        super.onAttach()
        view.isPullToRefreshEnabled = false
        view.imageUrls = room.imageUrls
        view.title = room.title
        view.subtitle = room.subtitle
        view.htmlString = room.description
        view.onBackButtonClicked = { navigator?.goBack() }
    }
}
