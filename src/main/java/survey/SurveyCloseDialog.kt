/*
 * Shows a confirmation dialog for closing a survey while show is true; confirming dismisses it and
 * then calls closeSurvey, and the negative button only dismisses.
 */
package survey

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.compose.ZMAlertDialog
import app.resources.Strings

@Composable
fun SurveyCloseDialog(
    show: Boolean, dismiss: () -> Unit, closeSurvey: () -> Unit
) {
    // When show is false nothing is composed, so the caller's state alone decides visibility.
    if (show) {
        ZMAlertDialog(
            title = stringResource(Strings.survey_close_title),
            text = stringResource(Strings.survey_close_message),
            positiveButton = stringResource(Strings.survey_close_confirm),
            negativeButton = stringResource(Strings.survey_close_dismiss),
            onPositiveClick = {
                dismiss()
                closeSurvey()
            },
            onNegativeClick = dismiss
        )
    }
}
