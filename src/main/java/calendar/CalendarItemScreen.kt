/*
 * Shows the detail of one calendar item and lets the user act on it through its footer button: do
 * nothing, open a link in a custom tab, or confirm and submit an enrolment form. Every start loads
 * the item by id from the calendar path, and an item passed to the second constructor is shown
 * before that load finishes. bindItemToView copies the item into the view and gives its form to
 * the FieldState presenter, whose options later become the submitted body. The load and submit
 * requests are each kept in a field, so a new request cancels the old one and onStop cancels both.
 */
package calendar

import android.content.Intent
import android.net.Uri
import app.util.android.AppLogger
import app.util.android.hideKeyboard
import app.util.android.resolveString
import app.util.openCustomTab
import app.core.DialogState
import app.banner.ListRequest
import app.form.FormDefinition
import form.FieldState
import form.FormSubmitter
import app.resources.Strings
import nl.fentevex.base.screens.base.ActivityAwareScreen

class CalendarItemScreen(private val calendarItemId: String) : ActivityAwareScreen() {

    /**
     * Pre-fills calendarItem so that the bind in onStart can show it before the network load
     * returns.
     */
    constructor(calendarItem: CalendarItem) : this(calendarItem.itemId) {
        this.calendarItem = calendarItem
    }

    init {
        setVisibility2(VisibilityState.GONE)
    }

    private fun bindItemToView() {
        calendarItem?.let {
            view.calendarItem = it
            view.imageUrl = it.imageUrl
            view.htmlString = it.text
            view.title = it.title
            val action = it.type
            // Only an Enrol action carries a form; any other type sets form to null, so
            // submitFormData returns early and the presenter is given null.
            form = when (action) {
                is CalendarItem.Action.Enrol -> action.form
                else -> null
            }
            presenter.replaceOptions(form)
        }
    }

    private var calendarItem: CalendarItem? = null
    /**
     * Creating the view also creates the presenter, which the view receives.
     */
    private val view: CalendarDetailScreenView by lazy { CalendarDetailScreenView(context, this, presenter) }
    private val presenter by lazy {
        FieldState(this)
    }

    private var form: FormDefinition? = null

    private fun submitFormData(){
        // Without a form or a form id nothing is sent.
        val form = this.form ?: return
        val id = form.id ?: return
        presenter.busy = true
        // Cancels any submission still pending so only one is active; the retry button in the
        // failure dialog re-enters this method.
        this.submitRequest?.cancel()
        // The body maps each option id to its JSON value; if two options share an id, the later
        // one wins.
        this.submitRequest = FormSubmitter(
            formId = id,
            body = presenter.options.associate { it.id to it.toJsonValue() },
            onSuccess = {
                presenter.busy = false
                val alert = DialogState()
                alert.title = context.resolveString(Strings.submit_success_title)
                alert.text = context.resolveString(Strings.submit_success_text)
                alert.setConfirmButton(context.resolveString(Strings.ok)) {
                    // After a successful submission, confirming the dialog leaves the screen.
                    navigator?.goBack()
                }
                presenter.alert = alert
            },
            onFailure = {
                AppLogger.log("Failed to submit form")
                presenter.busy = false
                val alert = DialogState()
                alert.title = context.resolveString(Strings.submit_error_title)
                alert.text = context.resolveString(Strings.submit_error_text)
                alert.setConfirmButton(context.resolveString(Strings.retry)) {
                    submitFormData()
                }
                alert.setCancelButton(context.resolveString(Strings.cancel))
                presenter.alert = alert
            }
        )
    }

    private var loadRequest: ListRequest? = null
    private var submitRequest: FormSubmitter? = null

    private fun loadCalendarItem() {
        loadRequest?.cancel()
        view.isRefreshing = true

        // The response is parsed with CalendarItem. On success the result replaces the current
        // item and is rebound to the view; on failure a dialog offers a retry that calls this
        // method again.
        loadRequest = ListRequest(
            requestUrlPath = "calendar/$calendarItemId",
            parseItemFunction = { CalendarItem(it) },
            onSuccess = {
                view.isRefreshing = false
                this.calendarItem = it as CalendarItem?
                bindItemToView()
            }, onFailure = { _, cause ->
                view.isRefreshing = false
                val alert = DialogState()
                alert.title = context.resolveString(Strings.load_error_title)
                alert.text = context.resolveString(Strings.load_error_text)
                alert.setConfirmButton(context.resolveString(Strings.retry)) {
                    loadCalendarItem()
                }
                alert.setCancelButton(context.resolveString(Strings.cancel))
                view.alertHandler = alert
            }
        )
    }

    /**
     * Clears both dialog holders, the view's and the presenter's, when the screen is detached.
     */
    override fun onDetach() {
        super.onDetach()
        view.alertHandler = null
        presenter.alert = null
    }

    override fun createView() = view

    override fun onBackPressed(): Boolean {
        // An open picker takes the back press: it is closed and no navigation happens.
        if(presenter.pickerShown) {
            presenter.pickerShown = false
            return true
        }
        return super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are also passed on to the presenter.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        view.onBackButtonClicked = {
            navigator?.goBack()
        }
        view.onFooterButtonClicked = {
            when (val action = it.type) {
                CalendarItem.Action.Standard -> {
                    // No action.
                }
                is CalendarItem.Action.Enrol -> {
                    // The keyboard is hidden before the confirmation dialog appears.
                    activity.hideKeyboard()
                    val alertDialogData = DialogState()
                    alertDialogData.title = context.resolveString(Strings.enrol_confirm_title)
                    alertDialogData.text = context.resolveString(Strings.enrol_confirm_text)
                    alertDialogData.setConfirmButton(context.resolveString(Strings.enrol_confirm_button)) {
                        submitFormData()
                    }
                    alertDialogData.setCancelButton(context.resolveString(Strings.cancel))
                    view.alertHandler = alertDialogData
                }
                is CalendarItem.Action.Url -> context.openCustomTab(Uri.parse(action.buttonUrl))
            }
        }
        view.onRefreshPulled = {
            loadCalendarItem()
        }
        // Binding first shows any item passed to the constructor right away; the load that follows
        // refreshes it.
        bindItemToView()
        loadCalendarItem()
    }

    override fun onStop() {
        super.onStop()
        // Both pending requests are cancelled when the screen stops.
        this.loadRequest?.cancel()
        this.submitRequest?.cancel()
        presenter.dispose()
    }
}
