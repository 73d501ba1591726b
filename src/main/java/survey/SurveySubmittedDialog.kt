/*
 * Shows a dialog with one button telling the user a survey was submitted, composed only while show
 * is true; confirming dismisses it and then calls finishSurvey.
 */
package survey

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.compose.ZMAlertDialog
import app.resources.Strings

@Composable
fun SurveySubmittedDialog(
    show: Boolean, dismiss: () -> Unit, finishSurvey: () -> Unit
) {
    if (show) {
        ZMAlertDialog(
            title = stringResource(Strings.survey_submitted_title),
            text = stringResource(Strings.survey_submitted_message),
            positiveButton = stringResource(Strings.survey_submitted_confirm),
            onPositiveClick = {
                dismiss()
                finishSurvey()
            }
        )
    }
}
