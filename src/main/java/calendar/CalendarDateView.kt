/*
 * Draws a calendar-style date badge: a tinted icon with the short month name above the day number.
 * CalendarDateView turns an OffsetDateTime into these two strings and hands them to MonthDayText.
 * MonthDayText stacks both texts over the icon inside a fixed 49 by 53 dp box.
 */
package calendar

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.resources.IconIds
import java.time.OffsetDateTime
import java.time.format.TextStyle
import java.util.Locale

@Composable
fun MonthDayText(monthString: String, dayString: String) {
    Box(
        modifier = Modifier
            .width(49.dp)
            .height(53.dp)
    ) {
        Image(
            painterResource(IconIds.calendar_date_icon),
            contentDescription = null,
            colorFilter = ColorFilter.tint(AppTheme.colors.primary),
            alpha = 1F
        )
        // Both texts are centred, then the month is shifted 6 dp up and the day 10 dp down so they
        // sit on separate rows over the icon.
        Text(
            monthString,
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = -6.dp),
            color = AppTheme.colors.onBackground,
            style = AppTheme.typography.h6
        )

        Text(
            dayString,
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = 10.dp),
            color = AppTheme.colors.onBackground,
            style = AppTheme.typography.body2
        )
    }
}

@Composable
fun CalendarDateView(offsetDateTime: OffsetDateTime) {
    // The month name and its uppercasing both use the device default locale, so March in English
    // shows as MAR; the day has no leading zero, so the fifth shows as 5.
    MonthDayText(
        monthString = offsetDateTime.month.getDisplayName(TextStyle.SHORT, Locale.getDefault())
            .uppercase(Locale.getDefault()),
        dayString = offsetDateTime.dayOfMonth.toString()
    )
}
