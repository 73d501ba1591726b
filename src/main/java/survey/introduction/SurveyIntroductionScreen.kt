/*
 * Shows a survey's introduction page and routes onward: starting pushes the questions screen,
 * skipping pushes the main screen. The view is created lazily once and shared by createView, back
 * handling and onShow.
 */
package survey.introduction

import app.navigation.MainScreen
import app.onboarding.OnboardingStep
import nl.fentevex.base.screens.base.ActivityAwareScreen
import survey.questions.SurveyQuestionsScreen

class SurveyIntroductionScreen(val survey: OnboardingStep) : ActivityAwareScreen() {

    private val view by lazy { SurveyIntroductionScreenView(context, this, survey) }

    override fun createView() = view

    override fun onBackPressed(): Boolean {
        // an optional survey asks for confirmation before it is closed
        if (view.survey.required) {
            return super.onBackPressed()
        } else {
            view.surveyCloseDialogVisible = true
            return true
        }
    }

    override fun onShow() {
        super.onShow()

        // Assigned on every show; a null navigator makes both actions no-ops.
        view.startSurvey = { navigator?.push(SurveyQuestionsScreen(survey)) }
        view.skipSurvey = { navigator?.push(MainScreen()) }
    }
}
