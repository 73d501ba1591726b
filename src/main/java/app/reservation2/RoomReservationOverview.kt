/*
 * Reservation screen that loads form fields for the chosen activity and day block, splits them
 * over three field states and submits them as one flat map. Each time the screen is shown, it
 * wires the view's callbacks and reloads the fields. The list request fills the sections, and the
 * reserve callback reads them back. Success, failure and load errors all reach the user by
 * assigning a dialog state to the view's alert handler. Detaching clears those dialogs and cancels
 * any request still running.
 */
package app.reservation2

import android.content.Intent
import app.ixvario.edit2.ReservationSuccessEvent
import app.banner.BaseRequest
import app.banner.ListRequest
import app.booking.ActivityItem
import app.booking.GeneralInfo
import app.booking.RoomBooking
import app.core.DialogState
import app.core.EventBus
import app.util.android.AppLogger
import app.util.android.StringResolver
import app.util.android.hideKeyboard
import app.util.epochToOffsetDateTime
import app.util.formatWithPattern
import form.FieldState
import form.FormSubmitter
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.textpage.TextPageScreen
import app.resources.Strings

/**
 * Screen for showing the dynamic form for the reservation as well as handling the actual booking
 */
class RoomReservationOverview(
    private val selectedActivity: ActivityItem,
    private val selectedDayBlock: RoomBooking,
) : ActivityAwareScreen() {
    /**
     * Holds the in-flight field load, so a reload or detach can cancel it before replacing it.
     */
    private var formRequest: BaseRequest? = null
    private var reservationRequest: FormSubmitter? = null
    private val primarySection by lazy { FieldState(this) }
    private val secondarySection by lazy { FieldState(this) }
    private val tertiarySection by lazy { FieldState(this) }
    /**
     * Building this list reads each lazy delegate, so all three field states are created during
     * construction, in this order.
     */
    private val sections = listOf(primarySection, secondarySection, tertiarySection)
    private val screenView by lazy {
        // The view receives the same three field state instances that loading fills and submitting
        // reads.
        RoomReservationOverviewScreenView(
            context,
            this,
            selectedActivity,
            selectedDayBlock,
            primarySection,
            secondarySection,
            tertiarySection,
        )
    }

    init {
        setVisibility2(ActivityAwareScreen.VisibilityState.GONE)
    }

    private fun loadFormFields() {
        // Loading stays true if the request fails, so the spinner remains behind the error dialog
        // until a retry succeeds.
        screenView.isLoading = true
        formRequest?.cancel()
        // The first and fifth constructor parameters are left at their defaults
        formRequest = ListRequest(
            requestUrlPath = "reserve/formfields",
            params = listOf(
                "activityId" to selectedActivity.id,
                "blockId" to selectedDayBlock.id,
                "roomId" to selectedDayBlock.roomId,
            ),
            parseItemFunction = { json -> GeneralInfo(json) },
            onSuccess = { sectionList ->
                sectionList as GeneralInfo
                run {
                    screenView.form = sectionList
                    // Clearing first stops a retry or a repeat show from appending fields a second
                    // time.
                    sections.forEach { it.options.clear() }
                    primarySection.options.addAll(sectionList.general)
                    secondarySection.options.addAll(sectionList.activity)
                    tertiarySection.options.addAll(sectionList.room)
                    // Validity is recomputed only after every section holds its new fields.
                    sections.forEach { it.updateValid() }
                    screenView.isLoading = false
                }
            },
            onFailure = { error, httpStatusCode -> showErrorAlert() },
        )
    }

    private fun showErrorAlert() {
        val alertState = DialogState()
        alertState.title = StringResolver.resolve(context, Strings.formFieldsErrorTitle)
        alertState.text = StringResolver.resolve(context, Strings.formFieldsErrorText)
        // Retry restarts the whole load, including cancelling any request still pending.
        alertState.setConfirmButton(StringResolver.resolve(context, Strings.retry)) {
            loadFormFields()
        }
        alertState.setCancelButton(StringResolver.resolve(context, Strings.cancel)) {
            navigator?.goBack()
        }
        screenView.alertHandler = alertState
    }

    private fun postReservation() {
        screenView.isLoading = true
        // Keys use the server's bracketed field names, and the block timestamp is sent as a
        // year-month-day string.
        val fields: MutableMap<String, Any?> = mutableMapOf(
            "general[date]" to epochToOffsetDateTime(selectedDayBlock.timestamp).formatWithPattern("yyyy-MM-dd"),
            "general[blockId]" to selectedDayBlock.id,
            "general[activityId]" to selectedActivity.id,
        )
        // Fields are written in section order, so a later section's field with an id already in
        // the map overwrites the earlier value.
        sections.forEach { section ->
            section.options.forEach { field ->
                fields[field.id] = field.toJsonValue()
            }
        }
        screenView.form?.apply {
            // The terms flag is sent only when the loaded form asks for the checkbox; before any
            // form has loaded, nothing is added.
            if (this.showTermsCheckbox) {
                fields["general[termsAccepted]"] = screenView.termsAccepted
            }
        }
        // Cancelling the previous submit keeps a double tap from leaving two reservations in
        // flight.
        reservationRequest?.cancel()
        reservationRequest = FormSubmitter(
            "",
            fields,
            "reserve/reservation",
            {
                screenView.isLoading = false
                val successState = DialogState()
                successState.title = StringResolver.resolve(context, Strings.reservationSuccessTitle)
                successState.text = StringResolver.resolve(context, Strings.reservationSuccessText)
                successState.setConfirmButton(StringResolver.resolve(context, Strings.ok)) {
                    // The event is emitted before navigating, and only once the user confirms the
                    // success dialog.
                    EventBus.emit(ReservationSuccessEvent())
                    navigator?.navigateHome()
                }
                screenView.alertHandler = successState
            },
            {
                AppLogger.log("Failed to post reservation!")
                screenView.isLoading = false
                val errorState = DialogState()
                errorState.title = StringResolver.resolve(context, Strings.reservationFailedTitle)
                errorState.text = StringResolver.resolve(context, Strings.reservationFailedText)
                errorState.setConfirmButton(StringResolver.resolve(context, Strings.retry)) {
                    postReservation()
                }
                // With no action given, cancelling just closes the dialog and leaves the filled
                // form in place.
                errorState.setCancelButton(StringResolver.resolve(context, Strings.cancel))
                screenView.alertHandler = errorState
            },
        )
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping dialogs and section alerts keeps them from reappearing when the view returns.
        screenView.alertHandler = null
        sections.forEach { section -> section.alert = null }
        formRequest?.cancel()
        reservationRequest?.cancel()
    }

    override fun createView(): RoomReservationOverviewScreenView = screenView

    override fun onBackPressed(): Boolean {
        // One back press closes only the first open picker found, and the screen stays put.
        for (section in sections) {
            if (section.pickerShown) {
                section.pickerShown = false
                return true
            }
        }

        return super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        for (section in sections) {
            // Only sections with a pending photo callback receive the result.
            if (section.hasPhotoCallback) {
                section.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Sections are disposed on every stop, while onShow reloads their fields.
        sections.forEach { it.dispose() }
    }

    override fun onShow() {
        super.onShow()

        // Callbacks are reassigned on each show, so they always point at this screen's navigator
        // and activity.
        screenView.onBackButtonClicked = { navigator?.goBack() }
        screenView.onReserveButtonClicked = {
            activity.hideKeyboard()
            postReservation()
        }
        screenView.onTermsLinkClicked = { navigator?.push(TextPageScreen("reserveTermsAndConditions", true)) }

        // Fields are fetched again on every show, which replaces anything entered before.
        loadFormFields()
    }
}
