/*
 * Shows a multi-line text input for one survey question, seeded once from the form field's current
 * value. Each edit goes to three places in order: local Compose state, the form field, then the
 * caller's callback. The local TextFieldValue keeps cursor and selection across recompositions. A
 * hint is drawn while the text is empty, and focus is requested on first composition if nothing
 * was pre-filled.
 */
package app.survey.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.R
import app.compose.ZMTextField
import app.core.AppSpacing
import app.form.FormField
import app.theme.AppTheme

@Composable
fun SurveyTextQuestionField(modifier: Modifier = Modifier, formField: FormField, onAnswerChange: (String) -> Unit) {
    // The remember has no keys, so formField.value is read only on first composition; later
    // outside changes to it are not shown.
    val answer = remember {
        // A null value becomes empty text, which shows the placeholder and triggers the initial
        // focus request.
        val initialValue = formField.value?.toString() ?: ""
        mutableStateOf(TextFieldValue(text = initialValue))
    }
    val focusRequester = remember { FocusRequester() }

    ZMTextField(
        modifier
            .heightIn(min = 200.dp)
            .padding(AppSpacing.horizontal, AppSpacing.vertical)
            .focusRequester(focusRequester),
        value = answer.value,
        onValueChange = { enteredValue ->
            answer.value = enteredValue
            formField.value = enteredValue.text
            onAnswerChange(enteredValue.text)
        },
        singleLine = false,
        decorationBox = { innerTextField ->
        Box(modifier = Modifier.fillMaxWidth()) {
            // placeholder while nothing has been entered
            if (answer.value.text.isEmpty()) {
                Text(
                    text = stringResource(R.string.survey_answer_placeholder),
                    color = AppTheme.colors.inputHint,
                )
            }
            // Drawn after the placeholder in the same Box, so typed text sits on top of the hint.
            innerTextField()
        }
    })

    // focus the field on first composition when it is still empty
    LaunchedEffect(null) {
        // The effect key is constant, so this runs once per entry into composition and checks the
        // text as it is at that moment.
        if (answer.value.text.isEmpty()) {
            focusRequester.requestFocus()
        }
    }
}
