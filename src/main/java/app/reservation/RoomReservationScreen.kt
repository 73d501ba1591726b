/*
 * Drives the room reservation screen: it loads a section of activities and rooms, lets the user
 * pick an activity and then a room, and pushes a month overview for that pair. Loading goes
 * through a single cancellable request held in loader; onStart and onResume reload once the last
 * success is over thirty minutes old, and onStop cancels any request in flight. Picking an
 * activity resets the room choice, the room picker opens only after an activity is chosen, and a
 * ReservationSuccessEvent collected from onShow clears both choices.
 */
package app.reservation

import androidx.lifecycle.lifecycleScope
import app.ixvario.edit2.ReservationSuccessEvent
import app.banner.BaseRequest
import app.banner.ListRequest
import app.booking.ActivityDetail
import app.booking.ActivityItem
import app.booking.HomeSection
import app.core.DialogState
import app.core.EventBus
import app.resources.Strings
import app.rooms.RoomSelectionScreen
import app.util.android.AppLogger
import app.util.android.StringResolver
import form.OptionsDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import nl.fentevex.base.screens.base.ActivityAwareScreen
import roomreservation.monthoverview.MonthOverviewViewModel

class RoomReservationScreen(
    onVisibleChange: Boolean = true
) : ActivityAwareScreen() {

    /**
     * Built on the first view() call; the same constructor flag both hides this screen in init and
     * sets shouldHideTabBar.
     */
    private val reservationView by lazy {
        RoomReservationScreenView(
            context = context,
            lifecycleOwner = this,
            shouldHideTabBar = onVisibleChange
        )
    }

    private var selectedActivity: ActivityItem? = null
    private var selectedRoom: ActivityDetail? = null
    private var activities: List<ActivityItem> = listOf()
    private var rooms: List<ActivityDetail> = listOf()
    private var loader: BaseRequest? = null
    /**
     * Starts at 0, so the first refreshIfStale call always loads, since current time minus 0
     * exceeds the threshold.
     */
    private var lastLoadedTime: Long = 0
    private var reservationEventJob: Job? = null
    private fun view(): RoomReservationScreenView = reservationView

    init {
        if (onVisibleChange) {
            setVisibility2(VisibilityState.GONE)
        }
    }

    private fun refreshIfStale() {
        // The threshold is 1,800,000 ms; a success at time T means calls before T + 1,800,000 do
        // nothing.
        if (System.currentTimeMillis() - lastLoadedTime > 30 * 60 * 1000) { // 30 minutes
            loadReservation()
        }
    }

    private fun loadReservation() {
        view().apply {
            isLoadingInOverlay = true
        }

        // Dropping the previous request keeps one load in flight, so back-to-back onStart and
        // onResume calls before a success restart the load rather than running two.
        loader?.cancel()
        // The success callback casts to HomeSection, matching what parseItemFunction builds, then
        // copies both lists and only then stamps lastLoadedTime.
        loader = ListRequest(
            requestUrlPath = "reserve/info",
            parseItemFunction = { json -> HomeSection(json) },
            onSuccess = { roomReservation ->
                roomReservation as HomeSection
                activities = roomReservation.activities
                rooms = roomReservation.rooms
                view().apply {
                    title = roomReservation.title
                    htmlString = roomReservation.text
                    imageUrl = roomReservation.imageUrl
                    isContentVisible = true
                    isLoadingInOverlay = false
                }
                lastLoadedTime = System.currentTimeMillis()
            },
            onFailure = { _, _ ->
                AppLogger.log("Failed to get activities and rooms")
                buildAlertHandler()
            }
        )
    }

    /**
     * Returns the view because of apply; retry runs loadReservation again, while cancel leaves the
     * screen.
     */
    private fun buildAlertHandler() = view().apply {
        alertHandler = DialogState().apply {
            title = StringResolver.getString(context, Strings.loadErrorTitle)
            text = StringResolver.getString(context, Strings.loadErrorMessage)
            setConfirmButton(
                title = StringResolver.getString(context, Strings.retry),
                buttonClicked = { loadReservation() }
            )
            setCancelButton(
                title = StringResolver.getString(context, Strings.cancel),
                buttonClicked = { navigator?.goBack() }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        refreshIfStale()
    }

    override fun onStart() {
        super.onStart()
        refreshIfStale()
    }

    override fun onStop() {
        super.onStop()
        // lastLoadedTime is not touched, so a load stopped here and never finished is retried by
        // the next onStart.
        loader?.cancel()
    }

    override fun onDetach() {
        super.onDetach()
        view().alertHandler = null
    }

    override fun createView(): RoomReservationScreenView = view()

    override fun onShow() {
        super.onShow()
        // Shown only when a navigator exists and is not at the root; a null navigator gives null
        // == false, which hides it.
        view().showBackButton = navigator?.isRoot() == false
        view().onBackButtonClicked = {
            navigator?.goBack()
        }
        // After a pick the room becomes ActivityDetail.create(context), not null, and its title is
        // shown.
        view().onActivityFieldClicked = {
            navigator?.let { navigator ->
                val optionsDialog = OptionsDialog(
                    title = StringResolver.getString(context, Strings.selectActivity),
                    items = activities,
                    selectedItems = selectedActivity?.let { mutableListOf(it) } ?: mutableListOf(),
                    multiSelect = false,
                    onSelected = { selected ->
                        selectedActivity = selected.firstOrNull()
                        view().selectedActivityTitle = selectedActivity?.title ?: ""
                        selectedRoom = ActivityDetail.create(context)
                        view().selectedRoomTitle = selectedRoom?.title ?: ""
                    }
                )
                navigator.push(optionsDialog)
            }
        }
        // Does nothing until an activity is chosen, since the room list depends on it.
        view().onRoomFieldClicked = {
            selectedActivity?.let {
                navigator?.let { navigator ->
                    val selectRoomScreen = RoomSelectionScreen(
                        title = StringResolver.getString(context, Strings.selectRoom),
                        items = filterRooms(it),
                        selectedItems = selectedRoom?.let { room -> mutableListOf(room) } ?: mutableListOf(),
                        onSelected = { selected ->
                            selectedRoom = selected.firstOrNull()
                            view().selectedRoomTitle = selectedRoom?.title ?: ""
                        }
                    )
                    navigator.push(selectRoomScreen)
                }
            }
        }
        // Both choices must be set; otherwise the click is ignored.
        view().onContinueButtonClicked = {
            if (selectedActivity != null && selectedRoom != null) {
                navigator?.let { navigator ->
                    val monthOverviewScreen = MonthOverviewViewModel(
                        selectedActivity = selectedActivity!!,
                        selectedRoom = selectedRoom!!
                    )
                    navigator.push(monthOverviewScreen)
                }
            }
        }
        // A ReservationSuccessEvent clears both choices and their titles. Collection runs in
        // lifecycleScope and ends with it.
        reservationEventJob?.cancel()
        // Cancelling the earlier job first keeps repeated onShow calls from stacking collectors
        // that each clear the choices.
        reservationEventJob = lifecycleScope.launch {
            EventBus.eventFlow
                .filterIsInstance<ReservationSuccessEvent>()
                .collectLatest {
                    // collectLatest cancels an unfinished block when a newer event arrives; this
                    // check skips clearing once the coroutine is cancelled.
                    currentCoroutineContext().ensureActive()
                    this@RoomReservationScreen.selectedRoom = null
                    this@RoomReservationScreen.selectedActivity = null
                    view().selectedRoomTitle = ""
                    view().selectedActivityTitle = ""
                }
        }
    }

    private fun filterRooms(activityItem: ActivityItem): List<ActivityDetail> {
        // The created detail, when not null, comes first, followed by loaded rooms whose id the
        // activity lists; with rooms 1, 2, 3 and activity rooms [2, 3] the result is that item,
        // room 2, room 3.
        return listOfNotNull(ActivityDetail.create(context)) + rooms.filter {
            it.id in activityItem.rooms
        }
    }
}
