/*
 * Shows the options of a checkbox form field as a column of clickable rows and keeps the chosen
 * set in local Compose state. The starting selection is read from the field's CheckboxesValue, or
 * is empty if the value is not of that type. Each click toggles one option, writes the new set
 * back into that value and passes it to onAnswerChange. If the field's type is not a
 * CheckboxesField, no rows are drawn.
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
import app.compose.LabeledCheckBox
import app.core.AppSpacing
import app.form.FormField
import app.form.FormField.CheckboxesValue
import app.form.FormField.ChoiceOption
import app.form.FormField.FieldType.CheckboxesField
import app.survey.components.SurveyQuestionOption

@Composable
fun CheckboxOptions(
    modifier: Modifier = Modifier,
    formField: FormField,
    onAnswerChange: (Set<ChoiceOption>) -> Unit
) {
    var selectedOptions by remember {
        // Without keys, remember reads formField.value only on first composition, so later outside
        // changes to the value do not reset this state.
        mutableStateOf((formField.value as? CheckboxesValue)?.selectedOptions ?: emptySet())
    }
    Column(modifier = modifier.padding(vertical = AppSpacing.verticalPadding)) {
        (formField.type as? CheckboxesField)?.options?.forEach { option ->
            val isChecked by remember { derivedStateOf { selectedOptions.contains(option) } }

            // Adds the option to the selection or removes it, then publishes the new selection
            fun toggleOptionState() {
                // A new set is assigned each time so the state sees a change and each isChecked
                // recomputes; for example, with {A, B}, clicking B gives {A} and clicking C gives
                // {A, B, C}.
                selectedOptions = if (selectedOptions.contains(option)) {
                    selectedOptions.filter { it != option }.toSet()
                } else {
                    selectedOptions.toMutableSet().apply { add(option) }
                }
                (formField.value as? CheckboxesValue)?.selectedOptions = selectedOptions
                onAnswerChange(selectedOptions)
            }

            SurveyQuestionOption(
                checked = isChecked,
                onClick = ::toggleOptionState
            ) {
                // With onCheckedChange null, the checkbox only shows isChecked, and the click is
                // handled through the onClick given to SurveyQuestionOption.
                LabeledCheckBox(
                    checked = isChecked,
                    onCheckedChange = null,
                    alignment = Alignment.CenterVertically,
                    spacing = 0.dp,
                ) {
                    Text(option.value)
                }
            }
        }
    }
}
