/*
 * Renders a survey's introduction as a text page built from the survey's title, HTML description
 * and image, with a start button in the footer and, for optional surveys, a close action in the
 * app bar. Start and skip actions call the startSurvey and skipSurvey lambdas, which stay empty
 * until the owning screen assigns them.
 */
package survey.introduction

import android.content.Context
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.LifecycleOwner
import app.compose.ZMButton
import app.onboarding.OnboardingStep
import app.resources.Strings
import app.theme.AppTheme
import app.util.bottomButtonPadding
import nl.fentevex.textpage.TextPageScreenView
import survey.SurveyCloseDialog

class SurveyIntroductionScreenView(context: Context, lifecycleOwner: LifecycleOwner, val survey: OnboardingStep) : TextPageScreenView(context, lifecycleOwner, enableLikesAndComments = false) {

    var startSurvey : () -> Unit = {}
    var skipSurvey : () -> Unit = {}

    /**
     * Backed by Compose state, so setting it from the app bar or from the screen's back handling
     * recomposes the footer and shows the dialog.
     */
    var surveyCloseDialogVisible: Boolean by mutableStateOf(false)

    init {
        title = survey.title
        showTitleHeaderLine = false
        htmlString = survey.description
        imageUrl = survey.imageUrl
        showBackButton = false
        isPullToRefreshEnabled = false
    }

    @Composable
    override fun renderAppBarActions() {
        if (survey.required.not()) {
            TextButton(onClick = { surveyCloseDialogVisible = true }) {
                // White over a header image, otherwise the theme's primary color.
                Text(stringResource(Strings.close), color = if (imageUrl != null) Color.White else AppTheme.colors.primary, style = AppTheme.typography.body1)
            }
        }
    }

    @Composable
    override fun renderFooterContent() {
        ZMButton(
            onClick = { startSurvey() },
            modifier = Modifier.bottomButtonPadding(),
        ) { Text(survey.buttonTitle) }

        // confirmation dialog for skipping the survey
        SurveyCloseDialog(
                surveyCloseDialogVisible,
                dismiss = { surveyCloseDialogVisible = false },
                closeSurvey = {
                    if (survey.required.not()) {
                        // Guarded again so a required survey is never skipped, even if the dialog
                        // is shown.
                        skipSurvey()
                    }
                }
        )
    }
}
