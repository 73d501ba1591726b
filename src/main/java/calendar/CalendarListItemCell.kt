/*
 * Draws one row of the calendar list: a date block, a title with a subtitle below it, and a
 * trailing tinted icon. CalendarItemCell adapts a CalendarItem to the generic
 * CalendarListItemCell. It builds the subtitle from the item's start and end times, and it adds a
 * bold enrol suffix only when the item's action is Enrol.
 */
package calendar

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.material.Text
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.resources.IconIds
import app.resources.Strings
import app.theme.AppTheme
import app.util.android.resolveString
import java.time.OffsetDateTime

@Composable
fun CalendarListItemCell(modifier:Modifier, title:String, subtitle:String, date:OffsetDateTime, isEnrol:Boolean) {
    Row (
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CalendarDateView(date)
        Spacer(Modifier.width(15.dp))
        // Weight 1 gives the text column all the width left after the date view, spacers and icon,
        // so long titles wrap and are cut at two lines instead of pushing the icon out.
        Column(modifier=Modifier.weight(1F)) {
            Text(text=title, maxLines = 2, style = AppTheme.typography.title)
            Spacer(Modifier.height(5.dp))
            Text(
                text = buildAnnotatedString {
                    append(subtitle)
                    // The suffix is appended directly after the subtitle in bold, so it reads as
                    // part of the same line of text.
                    if(isEnrol) {
                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                            append(resolveString(LocalContext.current, Strings.enrolSuffix))
                        }
                    }
                },
                style = AppTheme.typography.body,
                color = AppTheme.colors.secondaryText,
            )
        }
        Spacer(Modifier.width(10.dp))
        // A null contentDescription marks the icon as decorative, so accessibility services skip
        // it.
        Image(
            painter = painterResource(IconIds.listItemIcon),
            contentDescription = null,
            colorFilter = ColorFilter.tint(AppTheme.colors.iconTint),
        )
    }
}

@Composable
fun CalendarItemCell(modifier:Modifier, calendarItem: CalendarItem) {
    CalendarListItemCell(
        modifier,
        calendarItem.title,
        stringResource(Strings.timeRangeFormat, calendarItem.startTime, calendarItem.endTime),
        calendarItem.dateTime,
        calendarItem.type is CalendarItem.Action.Enrol
    )
}
