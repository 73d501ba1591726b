/*
 * Drives the month overview screen by loading day availability for a calendar month and room
 * blocks for a clicked day into a lazily created screen view. onShow wires the view callbacks,
 * resets state and loads the first month. A month change resets again and loads the new month, a
 * day click loads that day's blocks, and a block click pushes the reservation overview. Each kind
 * of request has at most one live instance, because a new one cancels the old. A failed load shows
 * a dialog whose retry runs the same load again.
 */
package roomreservation.monthoverview

import app.banner.PagedListRequest
import app.booking.ActivityDetail
import app.booking.ActivityItem
import app.booking.RoomAvailability
import app.booking.RoomBooking
import app.core.DialogState
import app.reservation2.RoomReservationOverview
import app.util.android.AppLogger
import app.util.android.StringResolver
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset
import app.resources.Strings
import io.github.boguszpawlowski.composecalendar.selection.DynamicSelectionState
import nl.fentevex.base.screens.base.ActivityAwareScreen

class MonthOverviewViewModel(
  private val selectedActivity: ActivityItem,
  private val selectedRoom: ActivityDetail
): ActivityAwareScreen() {
  /**
   * Keeps each in-flight request so that a newer load, clearLoadedState or onDetach can cancel it.
   */
  private var daysRequest: PagedListRequest? = null
  private var blocksRequest: PagedListRequest? = null
  /**
   * Built on first access, so context is read only once the screen uses it; createView and every
   * callback share this one instance.
   */
  private val uiStateHolder: Lazy<RoomReservationMonthOverviewScreenView> = lazy { RoomReservationMonthOverviewScreenView(context, this) }
	private val uiState by uiStateHolder

  private fun loadBlocks(date: LocalDate) {
	  uiState.refreshingBlocks = true

	  // The date becomes the epoch second of its UTC midnight; a date N days after the epoch gives
	  // N × 86400.
	  val atStartOfDay = date.atStartOfDay(ZoneOffset.UTC)
	  val timestamp = atStartOfDay.toEpochSecond()
    val extraQueryParams = mutableListOf(
      Pair("timestamp", timestamp.toString()),
      Pair("activityId", selectedActivity.id),
    )

    // The id of a freshly created ActivityDetail serves as the no-preference value, so only a
    // specific room sends preferenceRoomId.
    if (selectedRoom.id != ActivityDetail.create(context).id) {
      extraQueryParams.add(Pair("preferenceRoomId", selectedRoom.id))
    }

	  blocksRequest?.cancel()
	  blocksRequest = PagedListRequest(
		  pageSize = -1,
		  requestUrlPath = "reserve/blocks",
		  params = extraQueryParams,
		  parseItemFunction = { json -> RoomBooking(json) },
		  onSuccess = { _, result ->
			  result as List<RoomBooking>
			  uiState.preferenceRoomBlocks.clear()
			  uiState.blocks.clear()
			  if (selectedRoom.id != ActivityDetail.create(context).id) {
				  // Both lists were cleared above, so blocks from a previously clicked day do not
				  // remain. With a preference room, bookings in that room go to
				  // preferenceRoomBlocks and all others go to blocks.
				  for (roomBooking in result) {
					  if (roomBooking.roomId == selectedRoom.id) {
						  uiState.preferenceRoomBlocks += roomBooking
					  } else {
						  uiState.blocks += roomBooking
					  }
				  }
			  } else {
				  // Without a preference, every result goes to blocks.
				  uiState.blocks.addAll(result)
			  }
			  uiState.refreshingBlocks = false
		  },
		  onFailure = { _, _ ->
			  uiState.refreshingBlocks = false
			  showBlocksAlert(date)
		  }
	  )
  }

	/**
	 * Holds the epoch seconds of month starts already loaded, and loadDays skips these. Entries
	 * are added only on success, so a failed month can still be retried. The list is never
	 * cleared.
	 */
	private val fetchedMonths = mutableListOf<Long>()

	init {
		setVisibility2(ActivityAwareScreen.VisibilityState.GONE)
	}

	private fun loadDays(month: YearMonth) {
		val firstDayOfMonth = month.atDay(1)
		val atStartOfDay = firstDayOfMonth.atStartOfDay(ZoneOffset.UTC)
		val timestamp = atStartOfDay.toEpochSecond()

		if (fetchedMonths.contains(timestamp)) {
			AppLogger.log("Month already fetched: $timestamp")
			return
		}

		uiState.refreshingCalendar = true
		val extraQueryParams = mutableListOf(
			Pair("timestamp", timestamp.toString()),
			Pair("activityId", selectedActivity.id),
		)

		if (selectedRoom.id != ActivityDetail.create(context).id) {
			extraQueryParams.add(Pair("preferenceRoomId", selectedRoom.id))
		}

		daysRequest?.cancel()
		daysRequest = PagedListRequest(
			pageSize = -1,
			requestUrlPath = "reserve/days",
			params = extraQueryParams,
			parseItemFunction = { json -> RoomAvailability(json) },
			onSuccess = { _, result ->
				uiState.days += result as List<RoomAvailability>
				fetchedMonths.add(timestamp)
				uiState.refreshingCalendar = false
			},
			onFailure = { _, _ ->
				uiState.refreshingCalendar = false
				showDaysAlert(month)
			}
		)
	}

	/**
	 * Confirming retries loadBlocks for the same date, which replaces this dialog if it fails
	 * again.
	 */
	private fun showBlocksAlert(date: LocalDate) {
		val alertHandler = DialogState()
		alertHandler.title = StringResolver.getString(context, Strings.errorTitle)
		alertHandler.text = StringResolver.getString(context, Strings.errorMessage)
		alertHandler.setConfirmButton(StringResolver.getString(context, Strings.retry)) {
			loadBlocks(date)
		}
		alertHandler.setCancelButton(StringResolver.getString(context, Strings.cancel))
		uiState.alertHandler = alertHandler
	}

	/**
	 * Works like showBlocksAlert, but retry reloads the given month.
	 */
	private fun showDaysAlert(month: YearMonth) {
		val alertHandler = DialogState()
		alertHandler.title = StringResolver.getString(context, Strings.errorTitle)
		alertHandler.text = StringResolver.getString(context, Strings.errorMessage)
		alertHandler.setConfirmButton(StringResolver.getString(context, Strings.retry)) {
			loadDays(month)
		}
		alertHandler.setCancelButton(StringResolver.getString(context, Strings.cancel))
		uiState.alertHandler = alertHandler
	}

	/**
	 * Resets selection, spinners and block lists, but leaves days and fetchedMonths untouched, so
	 * a revisited month is not fetched again.
	 */
	private fun clearLoadedState() {
		daysRequest?.cancel()
		blocksRequest?.cancel()
		uiState.refreshingCalendar = false
		uiState.refreshingBlocks = false
		(uiState.calendarState.selectionState as DynamicSelectionState).selection = emptyList()
		uiState.preferenceRoomBlocks.clear()
		uiState.blocks.clear()
	}

  /**
   * Callbacks are rebound each time the screen shows; the first month's load is skipped if it was
   * fetched earlier.
   */
  override fun onShow() {
	  super.onShow()
	  uiState.onBackButtonClicked = { navigator?.goBack() }
	  uiState.onMonthChanged = { month -> clearLoadedState(); loadDays(month) }
	  uiState.onDayClicked = { date -> loadBlocks(date) }
	  uiState.onBlockClicked = { roomBooking -> navigator?.push(RoomReservationOverview(selectedActivity, roomBooking)) }
		uiState.hasRoomPreference = selectedRoom.id != ActivityDetail.getAnyValue()
	  clearLoadedState()
	  loadDays(uiState.calendarFirstMonth)
  }

  /**
   * Drops any open dialog and cancels both pending requests when the screen detaches.
   */
  override fun onDetach() {
    super.onDetach()
		uiState.alertHandler = null
	  daysRequest?.cancel()
	  blocksRequest?.cancel()
  }

  override fun createView(): RoomReservationMonthOverviewScreenView = uiState
}
