/*
 * Shows a date picker alert and links it to a form field. DatePickerFormAlert reads the field's
 * dateShown and selectedDate, and it hides the alert on either button. DatePickerAlert hosts an
 * Android DatePicker inside ZMAlertContent and keeps the user's choice in local state. That choice
 * reaches the caller only when the positive button is pressed.
 */
package app.compose

import android.content.Context
import android.widget.DatePicker
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.R
import form.FieldState
import java.time.OffsetDateTime

@Composable
fun DatePickerFormAlert(formHandler: FieldState) {
    val showing = formHandler.dateShown
    val dateValue = formHandler.selectedDate
    // When the field has no date yet, the picker opens on the current date and time.
    val selectedDate = dateValue ?: OffsetDateTime.now()

    DatePickerAlert(
        visible = showing,
        date = selectedDate,
        positiveButtonClicked = {
            formHandler.dateCallback?.invoke(it)
            formHandler.dateShown = false
        },
        negativeButtonClicked = { formHandler.dateShown = false }
    )
}

@Composable
fun DatePickerAlert(
    visible: Boolean = true,
    date: OffsetDateTime,
    clearFocus: Boolean = true,
    positiveButtonClicked: (OffsetDateTime) -> Unit,
    negativeButtonClicked: () -> Unit
) {
    ClearFocusOnOpen(isOpen = visible, enabled = clearFocus)
    if (visible) {
        // This state is created only while the alert is visible. Hiding the alert drops it, so
        // each opening starts again from the given date. A new date passed in while the alert
        // stays open is ignored.
        var selectedDate by remember { mutableStateOf(date) }
        ZMAlertContent(
            view = {
                AndroidView(
                    factory = { context: Context ->
                        DatePicker(context).apply {
                            // DatePicker months are zero-based
                            init(
                                selectedDate.year,
                                selectedDate.monthValue - 1,
                                selectedDate.dayOfMonth
                            ) { _, year, month, day ->
                                selectedDate = selectedDate.withYear(year)
                                    .withMonth(month + 1)
                                    .withDayOfMonth(day)
                            }
                        }
                    }, modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(topStart = 5.dp, topEnd = 5.dp))
                        .background(Color.White)
                )
                Spacer(modifier = Modifier.height(10.dp))
            },
            positiveButton = stringResource(R.string.ok),
            onPositiveClick = { positiveButtonClicked(selectedDate) },
            negativeButton = stringResource(R.string.cancel),
            onNegativeClick = { negativeButtonClicked() }
        )
    }
}
