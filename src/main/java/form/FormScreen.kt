/*
 * Shows a form fetched from formPath through a FormScreenView that is driven by a shared
 * FieldState controller, then submits the field values of the loaded definition. onShow wires the
 * view's back and submit callbacks and starts loading only while no definition is held yet.
 * Loading and submitting each keep a single request, which is cancelled before it is replaced and
 * again on destroy. Failures and successes appear as dialogs set on the controller, and onDetach
 * unhooks the alert receivers from the view and the controller.
 */
package form

import android.content.Intent
import app.banner.BaseRequest
import app.banner.ListRequest
import app.core.DialogState
import app.form.FormDefinition
import nl.fentevex.base.screens.base.ActivityAwareScreen
import org.json.JSONObject
import app.resources.Strings
import app.util.android.AppLogger
import app.util.android.StringResolver
import app.util.android.hideKeyboard

open class FormScreen(
    private val formId: String,
    private val defaultNavigationTitle: String = "",
) : ActivityAwareScreen() {
    /**
     * Open so subclasses can point elsewhere; for formId "contact" the default is "forms/contact".
     */
    open val formPath: String = "forms/$formId"
    /**
     * Passed unchanged as the submit endpoint, null unless a subclass overrides it.
     */
    open val resultUrl: String? = null

    /**
     * Stays null until a load succeeds; onShow uses that to decide whether to fetch, and
     * submitForm sends an empty map meanwhile.
     */
    private var form: FormDefinition? = null
    private var loadTask: BaseRequest? = null
    private var submitTask: FormSubmitter? = null

    private val controller: FieldState by lazy { FieldState(this) }
    /**
     * Creating the view first creates the controller, since the view takes it as an argument.
     */
    private val mView: FormScreenView by lazy { FormScreenView(this.context, this, defaultNavigationTitle, controller) }

    init {
        setVisibility2(VisibilityState.GONE)
    }

    override fun createView(): FormScreenView = mView

    override fun onBackPressed(): Boolean {
        // An open picker is closed and the back press consumed, so leaving the screen takes a
        // second press.
        if (controller.pickerShown) {
            controller.pickerShown = false
            return true
        }
        return super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The controller gets every result after the base class has handled it.
        controller.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Both in-flight requests are cancelled when the screen is left for good; a pause (the
        // camera, the permission prompt, a pushed picker) lets them finish.
        loadTask?.cancel()
        submitTask?.cancel()

        // The controller is disposed once, so a photo picked before a pause is still sent.
        controller.dispose()
        super.onDestroy()
    }

    override fun onShow() {
        super.onShow()

        mView.onBackButtonClicked = {
            navigator?.goBack()
        }
        mView.onSubmitButtonClicked = {
            activity.hideKeyboard()
            submitForm()
        }

        // A screen shown again after a pause keeps its loaded form; if a load is still pending,
        // loadForm cancels it and starts over.
        if (form == null) loadForm()
    }

    override fun onDetach() {
        super.onDetach()
        mView.alertHandler = null
        controller.alert = null
    }

    private fun loadForm() {
        mView.isLoading = true
        // Cancelling first leaves only one pending load, so a retry or repeated show can't fill
        // the view twice.
        loadTask?.cancel()
        // FormJsonMapper builds the parsed item, and onSuccess casts it back to FormDefinition.
        loadTask = ListRequest(requestUrlPath = formPath, parseItemFunction = FormJsonMapper,
            onSuccess = { result ->
                form = result as FormDefinition
                controller.replaceOptions(form)
                mView.submitButtonText = form?.submitButtonText ?: ""
                mView.navigationTitle = result.title
                mView.isLoading = false
                mView.isContentVisible = true
            }, onFailure = { _, _ ->
                AppLogger.error("Failed to load form")

                mView.isLoading = false
                controller.alert =
                    DialogState().apply {
                        title = StringResolver.getString(context, Strings.form_load_error_title)
                        text = StringResolver.getString(context, Strings.form_load_error_message)
                        setConfirmButton(StringResolver.getString(context, Strings.retry)) {
                            // Retry runs the whole load again, loading indicator included.
                            loadForm()
                        }
                        setCancelButton(StringResolver.getString(context, Strings.cancel)) {
                            navigator?.goBack()
                        }
                    }
            },
        )
    }

    private fun submitForm() {
        mView.isLoading = true
        submitTask?.cancel()
        // The body is read from the definition at call time, so a retry sends the values as they
        // stand then.
        submitTask = FormSubmitter(formId = formId, body = form?.fieldMap() ?: emptyMap(),
            endpoint = resultUrl, onSuccess = {
                mView.isLoading = false
                controller.alert =
                    DialogState().apply {
                        title = StringResolver.getString(context, Strings.form_submit_success_title)
                        text = StringResolver.getString(context, Strings.form_submit_success_message)
                        setConfirmButton(StringResolver.getString(context, Strings.close)) {
                            // The success dialog's only action leaves the screen.
                            navigator?.goBack()
                        }
                    }
            }, onFailure = {
                AppLogger.error("Failed to submit form")

                mView.isLoading = false
                controller.alert =
                    DialogState().apply {
                        title = StringResolver.getString(context, Strings.form_submit_error_title)
                        text = StringResolver.getString(context, Strings.form_submit_error_message)
                        setConfirmButton(StringResolver.getString(context, Strings.retry)) { submitForm() }
                        // No callback is given here, unlike the load error dialog, which goes back
                        // on cancel.
                        setCancelButton(StringResolver.getString(context, Strings.cancel))
                    }
            },
        )
    }

    // Maps the JSON response of the form request to a form definition
    private object FormJsonMapper : (JSONObject) -> FormDefinition {
        /**
         * The FormDefinition constructor does all the JSON reading.
         */
        override fun invoke(json: JSONObject): FormDefinition {
            return FormDefinition(json)
        }
    }
}
