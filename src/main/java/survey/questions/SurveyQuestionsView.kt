/*
 * Shows a survey's form fields one question at a time, sliding between them, with back, next and
 * submit buttons, a close confirmation, a "submitted" dialog, an optional alert and a loading
 * overlay. Screen state lives in Compose mutable state owned by the view, so the public setters
 * (question index, alert, loading flag, dialog visibility) recompose the content installed in
 * init. Closing and submitting are delegated to callbacks injected through setCloseSurvey and
 * setSubmitSurvey, which are no-ops until set. The question index decides which field is shown,
 * the counter text, and whether the footer offers a back button and Next or Submit.
 */
package survey.questions

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.R
import app.compose.NavigationCloseButton
import app.compose.AnimatedLoaderOverlay
import app.compose.ZMTopAppBar
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.core.DialogState
import app.core.AppSpacing
import app.onboarding.OnboardingStep
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.android.StringResolver
import app.util.screenPadding
import nl.fentevex.base.screens.base.ComposeScreenView
import survey.SurveyCloseDialog
import survey.SurveySubmittedDialog

class SurveyQuestionsView(context: Context, lifecycleOwner: LifecycleOwner, val survey: OnboardingStep) : ComposeScreenView(context, lifecycleOwner) {

    /**
     * Read once at construction; with an empty form this is 0, so the first-question flag is true
     * and the last-question flag compares against -1 and stays false.
     */
    val numberOfQuestions: Int = survey.form.formFields.size
    private val questionIndex = mutableStateOf(0)
    private val surveyCloseDialogVisibleState = mutableStateOf(false)
    private val surveySubmittedDialogVisibleState = mutableStateOf(false)
    /**
     * Plain vars, not state: replacing them does not recompose, but the click lambdas read them at
     * call time and so use the latest value.
     */
    private var closeSurvey: () -> Unit = {}
    private var submitSurvey: () -> Unit = {}
    private val alertHandlerState = mutableStateOf<DialogState?>(null)
    private val loadingInOverlayState = mutableStateOf(false)

    /**
     * Derived so readers only recompose when the boolean flips; with 3 questions, index 2 makes
     * the last-question flag true.
     */
    private val firstQuestionState = derivedStateOf { questionIndex.value == 0 }
    private val lastQuestionState = derivedStateOf { questionIndex.value == numberOfQuestions - 1 }

    val isFirstQuestion: Boolean
        get() = firstQuestionState.value
    val isLastQuestion: Boolean
        get() = lastQuestionState.value
    val isLoadingInOverlay: Boolean
        get() = loadingInOverlayState.value

    private var surveySubmittedDialogVisible: Boolean
        get() = surveySubmittedDialogVisibleState.value
        set(value) {
            surveySubmittedDialogVisibleState.value = value
        }

    init {
        setupView(composeView)
        composeView.setContent {
            val focusManager = LocalFocusManager.current
            AppThemeForSystem {
                SurveyContent(focusManager)
            }
        }
    }

    @Composable
    private fun SurveyContent(focusManager: FocusManager) {
        // getOrNull means an out-of-range index from setQuestionIndex renders no question body
        // instead of throwing.
        val question by remember { derivedStateOf { survey.form.formFields.getOrNull(questionIndex.value) } }
        // Keyed on the question, so moving to another field resets the answer to that field's
        // stored value.
        val answerState = remember(question) { mutableStateOf<Any?>(question?.value) }
        // The result comes from the field's own isValid flag; the answer is only a key that forces
        // this check to run again after each edit.
        val isQuestionValid = remember(question, answerState.value) { question?.isValid == true }

        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.Start
        ) {
            // A survey that can't be skipped gets no close button
            ZMTopAppBar(
                title = { QuestionCounterText() },
                actions = { if (!survey.required) CloseButtonContent() }
            )

            // The lambda parameter shadows the class's survey property, which is why the
            // transition spec qualifies it with this@SurveyQuestionsView.
            question?.let { survey ->
                AnimatedContent(
                    targetState = survey,
                    modifier = Modifier.weight(1f),
                    transitionSpec = {
                        // Slide forward or back depending on where the new question sits in the list
                        val questions = this@SurveyQuestionsView.survey.form.formFields
                        val initialIndex = questions.indexOf(initialState)
                        val targetIndex = questions.indexOf(targetState)
                        val direction = if (targetIndex > initialIndex) {
                            // Moving forward, for example from index 1 to 2, slides toward Start;
                            // going back from 2 to 1 slides toward End.
                            AnimatedContentTransitionScope.SlideDirection.Start
                        } else {
                            AnimatedContentTransitionScope.SlideDirection.End
                        }
                        slideIntoContainer(direction) togetherWith slideOutOfContainer(direction)
                    },
                    label = "question animation " + survey.id
                ) { targetState ->
                    SurveyQuestion(Modifier.fillMaxSize(), targetState) { answerState.value = it }
                }
            }

            // The same enabled flag drives the main button as both Next and Submit, so the user
            // cannot advance past an invalid answer or act while loading. The index guards keep
            // navigation inside 0 to numberOfQuestions - 1.
            FooterButtons(
                isFirst = isFirstQuestion,
                isLast = isLastQuestion,
                isSubmitEnabled = isQuestionValid && !isLoadingInOverlay,
                goToPreviousQuestion = { if (!isFirstQuestion) questionIndex.value -= 1 },
                goToNextQuestion = { if (!isLastQuestion) questionIndex.value += 1 },
                submit = {
                    focusManager.clearFocus()
                    submitSurvey()
                }
            )

        }

        // Confirming closes only non-required surveys, matching the close button that is shown
        // only for them.
        SurveyCloseDialog(
            getSurveyCloseDialogVisible(),
            { setSurveyCloseDialogVisible(false) },
            {
                if (!survey.required) {
                    focusManager.clearFocus()
                    closeSurvey()
                }
            }
        )
        SurveySubmittedDialog(
            surveySubmittedDialogVisible,
            { surveySubmittedDialogVisible = false },
            { closeSurvey() }
        )
        // A stored alert is drawn only while its isVisible flag is set.
        val alertHandler = getAlertHandler()
        if (alertHandler != null) {
            if (alertHandler.isVisible) {
                ZMAlertForHandler(alertHandler)
            }
        }
        // Emitted last so the overlay draws above the column and dialogs.
        AnimatedLoaderOverlay(isLoadingInOverlay)
    }

    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun FooterButtons(
        isFirst: Boolean,
        isLast: Boolean,
        isSubmitEnabled: Boolean,
        goToPreviousQuestion: () -> Unit,
        goToNextQuestion: () -> Unit,
        submit: () -> Unit
    ) {
        val showPreviousButton = !isFirst
        // With the back button hidden, the row starts at a fixed 46.dp inset; when the button
        // appears, it animates to the standard screen padding.
        val startPadding by animateDpAsState(
            targetValue = if (showPreviousButton) AppSpacing.screenPadding else 46.dp,
            label = ""
        )
        val isIMEVisible = WindowInsets.isImeVisible
        // Adds 12.dp below the buttons while the soft keyboard is open.
        val buttonsPadding = if (isIMEVisible) 12.dp else 0.dp

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .screenPadding(start = startPadding)
                .navigationBarsPadding()
                .padding(
                    bottom = buttonsPadding
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AnimatedVisibility(visible = showPreviousButton) {
                Text(
                    text = stringResource(R.string.survey_previous_question),
                    modifier = Modifier
                        .clickable(onClick = goToPreviousQuestion)
                        .padding(horizontal = 24.dp, vertical = 8.dp),
                    color = AppTheme.colors.textSecondary,
                    style = AppTheme.typography.label
                )
                Spacer(Modifier.width(10.dp))
            }
            // On the last question this calls submit; otherwise it calls goToNextQuestion.
            ZMButton(
                onClick = { if (isLast) submit() else goToNextQuestion() },
                modifier = Modifier.weight(1f),
                enabled = isSubmitEnabled
            ) {
                Text(stringResource(if (isLast) R.string.survey_submit else R.string.survey_next_question))
            }
        }
    }

    @Composable
    private fun QuestionCounterText() {
        // Shown one-based: index 0 of 5 questions passes 1 and 5 to the format string.
        Text(
            text = stringResource(R.string.survey_question_counter, questionIndex.value + 1, numberOfQuestions)
        )
    }

    @Composable
    private fun CloseButtonContent() {
        NavigationCloseButton {
            setSurveyCloseDialogVisible(true)
        }
    }

    fun getQuestionIndex(): Int = questionIndex.value

    /**
     * No clamping is done here; an index outside the field list leaves no question shown and the
     * counter reading past the total.
     */
    fun setQuestionIndex(index: Int) {
        questionIndex.value = index
    }

    fun getCloseSurvey(): () -> Unit = closeSurvey
    fun setCloseSurvey(close: () -> Unit) {
        closeSurvey = close
    }

    fun getSubmitSurvey(): () -> Unit = submitSurvey
    fun setSubmitSurvey(submit: () -> Unit) {
        submitSurvey = submit
    }

    /**
     * Stores a confirmation alert in state so the content recomposes and shows it.
     */
    fun showSubmitAlert() {
        val alert = DialogState()
        val context = context
        alert.title = StringResolver.getString(context, R.string.survey_alert_title)
        alert.text = StringResolver.getString(context, R.string.survey_alert_message)
        // Passes the submitSurvey value current at this call, so a later setSubmitSurvey does not
        // change this alert's confirm action.
        alert.setConfirmButton(StringResolver.getString(context, R.string.confirm), submitSurvey)
        alert.setCancelButton(StringResolver.getString(context, R.string.cancel))
        alertHandlerState.value = alert
    }

    fun showSurveySubmittedDialog() {
        surveySubmittedDialogVisible = true
    }

    fun getAlertHandler(): DialogState? = alertHandlerState.value
    fun setAlertHandler(alert: DialogState?) {
        alertHandlerState.value = alert
    }

    fun setSurveyCloseDialogVisible(visible: Boolean) {
        surveyCloseDialogVisibleState.value = visible
    }

    fun getSurveyCloseDialogVisible(): Boolean = surveyCloseDialogVisibleState.value

    /**
     * Besides showing the overlay, a true value also disables the footer's main button.
     */
    fun setLoadingInOverlay(loading: Boolean) {
        loadingInOverlayState.value = loading
    }
}
