/*
 * Draws a full-width row styled like a text field, with a date on the left and a tinted calendar
 * icon on the right. Tapping clears focus and then calls onClick, so choosing a date is left to
 * the caller. A null time shows an empty label.
 */
package app.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import app.theme.AppTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.R
import app.core.AppSpacing
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

@Composable
fun ZMDatePickerButton(
	modifier: Modifier = Modifier,
	time: OffsetDateTime?,
	onClick: () -> Unit,
) {
	// Despite its name, this holds the focus manager, so a focused input loses focus before
	// onClick runs.
	val sheetState = LocalFocusManager.current
	// The clickable modifier is applied before the inner padding, so the padded area also responds
	// to taps.
	Row(
		modifier = modifier
			.fillMaxWidth()
			.textFieldStyle(contentPadding = PaddingValues(0.dp))
			.clickable(onClick = { sheetState.clearFocus(); onClick() })
			.padding(AppSpacing.inputPadding),
		verticalAlignment = Alignment.CenterVertically,
	) {
		// The short localized format keeps only the date and drops the time and offset. The weight
		// pushes the icon to the end of the row.
		Text(
			text = time?.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)) ?: "",
			modifier = Modifier.weight(1f),
		)
		Spacer(Modifier.width(10.dp))
		// A null content description marks the icon as decorative.
		Image(
			painter = painterResource(R.drawable.date_picker_icon),
			contentDescription = null,
			colorFilter = ColorFilter.tint(AppTheme.colors.iconTint),
		)
	}
}
