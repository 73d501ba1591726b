package form

import android.content.Intent
import app.banner.BaseRequest
import app.banner.ListRequest
import app.core.DialogState
import app.form.FormDefinition
import nl.fentevex.base.screens.base.ActivityAwareScreen
import org.json.JSONObject
import res.Strings
import app.util.android.AppLogger
import app.util.android.StringResolver
import util.hideKeyboard

open class FormScreen(
    private val formId: String,
    private val defaultNavigationTitle: String = "",
) : ActivityAwareScreen() {
    /**
     * Defaults to "forms/<formId>", for example "forms/contact"; subclasses may point loading
     * elsewhere.
     */
    open val formPath: String = "forms/$formId"
    open val resultUrl: String? = null

    private var form: FormDefinition? = null
    private var loadTask: BaseRequest? = null
    private var submitTask: FormSubmitter? = null

    private val controller: FieldController by lazy { FieldController(this) }
    private val mView: FormScreenView by lazy { FormScreenView(this.ctx, this, defaultNavigationTitle, controller) }

    init {
        // The screen starts hidden.
        setVisibility(VisibilityState.GONE)
    }

    override fun getView(): FormScreenView = mView

    override fun onBackPressed(): Boolean {
        // An open picker takes the back press first and the screen stays; only a second press
        // reaches the default back handling.
        if (controller.isPickerShown) {
            controller.isPickerShown = false
            return true
        }
        return super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        controller.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()

        // Both in-flight requests are cancelled on pause, and onShow calls loadForm again, so
        // returning to the screen fetches the form anew.
        loadTask?.cancel()
        submitTask?.cancel()

        // The controller is disposed on every pause, even though the same instance is reused after
        // the next onShow.
        controller.dispose()
    }

    override fun onShow() {
        super.onShow()

        // Handlers are assigned again on every show, so they always capture this screen's current
        // navigator.
        mView.onBackButtonClicked = {
            navigator?.navigateBack()
        }
        mView.onSubmitButtonClicked = {
            activity.hideKeyboard()
            submitForm()
        }

        loadForm()
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the handler and the pending alert on detach keeps no dialog tied to the
        // detached view.
        mView.alertHandler = null
        controller.setAlert(null)
    }

    private fun loadForm() {
        mView.isLoading = true
        // Cancelling first means a retry from the error dialog replaces the earlier request rather
        // than running beside it.
        loadTask?.cancel()
        loadTask = ListRequest(url = formPath, jsonMapper = FormJsonMapper,
            onSuccess = { result ->
                form = result
                controller.replaceOptions(form)
                mView.submitButtonText = form?.submitButtonText ?: ""
                mView.setNavigationTitle(result.title)
                mView.isLoading = false
                mView.isContentVisible = true
            }, onFailure = { _, _ ->
                AppLogger.error("Failed to load form")

                mView.isLoading = false
                controller.setAlert(
                    DialogState().apply {
                        title = StringResolver.getString(ctx, Strings.form_load_error_title)
                        text = StringResolver.getString(ctx, Strings.form_load_error_message)
                        setConfirmButton(StringResolver.getString(ctx, Strings.retry)) {
                            loadForm()
                        }
                        setCancelButton(StringResolver.getString(ctx, Strings.cancel)) {
                            navigator?.navigateBack()
                        }
                    },
                )
            },
        )
    }

    private fun submitForm() {
        mView.isLoading = true
        submitTask?.cancel()
        // If submit runs before the form has loaded, an empty field map is sent.
        submitTask = FormSubmitter(formId = formId, fields = form?.fieldMap() ?: emptyMap(),
            resultUrl = resultUrl, onSuccess = {
                mView.isLoading = false
                controller.setAlert(
                    DialogState().apply {
                        title = StringResolver.getString(ctx, Strings.form_submit_success_title)
                        text = StringResolver.getString(ctx, Strings.form_submit_success_message)
                        setConfirmButton(StringResolver.getString(ctx, Strings.close)) {
                            navigator?.navigateBack()
                        }
                    },
                )
            }, onFailure = {
                AppLogger.error("Failed to submit form")

                mView.isLoading = false
                controller.setAlert(
                    DialogState().apply {
                        title = StringResolver.getString(ctx, Strings.form_submit_error_title)
                        text = StringResolver.getString(ctx, Strings.form_submit_error_message)
                        setConfirmButton(StringResolver.getString(ctx, Strings.retry)) { submitForm() }
                        setCancelButton(StringResolver.getString(ctx, Strings.cancel))
                    },
                )
            },
        )
    }

    // Maps the JSON response of the form request to a form definition
    private object FormJsonMapper : (JSONObject) -> FormDefinition {
        override fun invoke(json: JSONObject): FormDefinition {
            return FormDefinition(json)
        }
    }
}
