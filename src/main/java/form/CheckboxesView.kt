/*
 * Renders a vertical column of labeled checkboxes, one for each option, each shown as checked when
 * that option is in selectedOptions. Tapping a box only passes its option to onSelectItem, so the
 * caller must update selectedOptions before the check mark changes.
 */
package form

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.form.FormField.ChoiceOption
import app.theme.AppTheme

@Composable
fun CheckboxesView(
    modifier: Modifier = Modifier,
    options: List<ChoiceOption>,
    selectedOptions: List<ChoiceOption>,
    onSelectItem: (ChoiceOption) -> Unit
) {
    Column(
        modifier = modifier,
    ) {
        // The check state comes from contains, so ChoiceOption equality decides which boxes appear
        // checked. An empty options list renders an empty column.
        options.forEach { option ->
            app.compose.LabeledCheckBox(
                checked = selectedOptions.contains(option),
                onCheckedChange = {
                    onSelectItem(option)
                },
                modifier = Modifier.fillMaxWidth(),
                alignment = Alignment.CenterVertically,
                spacing = 0.dp
            ) {
                Text(text = option.title, style = AppTheme.typography.body)
            }
        }
    }
}
