package survey.questions

import app.navigation.MainScreen
import app.onboarding.OnboardingStep
import form.FormSubmitter
import nl.fentevex.base.screens.base.ActivityAwareScreen

/**
 * Asks the questions of an entry survey one by one and submits the answers as the survey's form
 * (POST forms/{form id}/submit). After the submitted dialog, or when an optional survey is
 * closed, the main screen is opened.
 */
class SurveyQuestionsScreen(private val survey: OnboardingStep) : ActivityAwareScreen() {

    private val view by lazy { SurveyQuestionsView(context, this, survey) }
    private var submitRequest: FormSubmitter? = null

    override fun createView() = view

    override fun onCreate() {
        super.onCreate()

        view.setCloseSurvey { navigator?.push(MainScreen()) }
        view.setSubmitSurvey { submit() }
    }

    override fun onDestroy() {
        super.onDestroy()
        submitRequest?.cancel()
    }

    private fun submit() {
        // Only one submit runs at a time; a retry replaces the earlier request.
        submitRequest?.cancel()
        view.setLoadingInOverlay(true)
        submitRequest = FormSubmitter(
            formId = survey.form.id.orEmpty(),
            body = survey.form.fieldMap(),
            onSuccess = {
                view.setLoadingInOverlay(false)
                view.showSurveySubmittedDialog()
            },
            onFailure = {
                view.setLoadingInOverlay(false)
                view.showSubmitAlert()
            }
        )
    }
}
