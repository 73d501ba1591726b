/*
 * Draws one survey question as a vertically scrolling column: the label in title style, then an
 * answer widget picked by the field's type. Each widget receives the same onAnswerChange callback.
 */
package survey.questions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.core.AppSpacing
import app.form.FormField
import app.form.FormField.FieldType
import app.survey.ui.CheckboxOptions
import app.survey.ui.RadioOptions
import app.survey.ui.SurveyTextQuestionField
import app.theme.AppTheme

/**
 * One survey question: its label, then its options (radio buttons or checkboxes) or a text field
 * for the answer. Every change of the answer is reported through [onAnswerChange].
 */
@Composable
fun SurveyQuestion(modifier: Modifier, question: FormField, onAnswerChange: (Any?) -> Unit) {
    // The whole question scrolls, so a long option list or a long text stays reachable.
    Column(modifier = modifier.verticalScroll(rememberScrollState())) {
        Text(
            text = question.label,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppSpacing.horizontal, vertical = AppSpacing.vertical),
            style = AppTheme.typography.title
        )
        // Only radio-button and checkbox fields get option widgets; every other field type gets
        // the text field.
        when (question.type) {
            is FieldType.RadioButtonsField -> RadioOptions(formField = question, onAnswerChange = onAnswerChange)
            is FieldType.CheckboxesField -> CheckboxOptions(formField = question, onAnswerChange = onAnswerChange)
            else -> SurveyTextQuestionField(formField = question, onAnswerChange = onAnswerChange)
        }
    }
}
