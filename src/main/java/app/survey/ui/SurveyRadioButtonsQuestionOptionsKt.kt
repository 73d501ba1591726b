/*
 * Shows the options of a radio-button form field as rows where at most one is selected. The
 * starting selection is formField.value if it is a ChoiceOption, otherwise none. A click stores
 * the option in formField.value and in local state, so every row's derived isChecked recomputes,
 * then reports the option.
 */
package app.survey.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.compose.LabeledRadioButton
import app.core.AppSpacing
import app.form.FormField
import app.form.FormField.ChoiceOption
import app.form.FormField.FieldType.RadioButtonsField
import app.survey.components.SurveyQuestionOption

@Composable
fun RadioOptions(
    modifier: Modifier = Modifier,
    formField: FormField,
    onAnswerChange: (ChoiceOption) -> Unit
) {
    var selectedOption by remember {
        // Seeded once, since remember has no keys.
        mutableStateOf(formField.value as? ChoiceOption)
    }
    Column(modifier = modifier.padding(vertical = AppSpacing.verticalPadding)) {
        (formField.type as? RadioButtonsField)?.options?.forEach { option ->
            val isChecked by remember { derivedStateOf { selectedOption == option } }

            // Clicking the option that is already selected still rewrites the value and calls
            // onAnswerChange again.
            fun applySelection() {
                formField.value = option
                selectedOption = option
                onAnswerChange(option)
            }

            SurveyQuestionOption(
                checked = isChecked,
                onClick = ::applySelection
            ) {
                // With onClick null and enabled false, the radio button only displays isChecked,
                // and selection comes from the row's onClick.
                LabeledRadioButton(
                    checked = isChecked,
                    onClick = null,
                    verticalAlignment = Alignment.CenterVertically,
                    spacing = 0.dp,
                    enabled = false
                ) {
                    Text(option.value)
                }
            }
        }
    }
}
