/*
 * Renders one calendar list row: a date view, a title clamped to two lines, a subtitle that gets a
 * bold today suffix when isToday is set, and a tinted trailing icon. The outer Column adds a
 * bottom or top shadow through conditional, depending on where the row sits in the list. The inner
 * Row owns the click target and the padding, so the divider below it is not clickable. Callers
 * mark the list edges with isFirstItem and isLastItem.
 */
package calendar

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.core.AppSpacing
import app.theme.AppTheme
import app.util.android.StringResolver
import app.util.conditional
import app.resources.IconIds
import app.resources.Strings
import java.time.OffsetDateTime

@Composable
fun CalendarListItem(
	title: String,
	subtitle: String,
	isLastItem: Boolean,
	isFirstItem: Boolean,
	offsetDateTime: OffsetDateTime,
	isToday: Boolean,
	onClick: () -> Unit = NoOpAction
) {
	// In a one-item list both flags are true, so both shadow transforms are passed to conditional,
	// the bottom one first.
	Column(
		modifier = Modifier
			.fillMaxWidth()
			.conditional(isLastItem, BottomAlignModifier)
			.conditional(isFirstItem, TopAlignModifier)
			.background(Color.Transparent)
	) {
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.clickable(onClick = onClick)
				.background(Color.Transparent)
				.padding(18.dp),
			verticalAlignment = Alignment.CenterVertically
		) {
			Spacer(modifier = Modifier.width(10.dp))
			CalendarDateView(offsetDateTime)
			Spacer(modifier = Modifier.width(AppSpacing.itemSpacing))
			// Weight 1f gives the text column only the width left over after the fixed spacers,
			// the date view and the icon, so long text ellipsizes instead of pushing the icon out.
			Column(
				modifier = Modifier.weight(1f)
			) {
				Text(text = title, overflow = TextOverflow.Ellipsis, maxLines = 2, style = AppTheme.typography.listTitle)
				Spacer(modifier = Modifier.height(5.dp))
				Text(
					text = buildAnnotatedString {
						append(subtitle)
						if (isToday) {
							withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
								// The suffix goes straight after subtitle inside the bold span,
								// with no separator added here.
								append(StringResolver.resolve(LocalContext.current, Strings.todaySuffix))
							}
						}
					},
					color = AppTheme.colors.subtitleText,
					overflow = TextOverflow.Ellipsis,
					style = AppTheme.typography.listSubtitle)
			}
			Spacer(modifier = Modifier.width(10.dp))
			Image(
				painter = painterResource(IconIds.listItemIcon),
				contentDescription = null,
				colorFilter = ColorFilter.tint(AppTheme.colors.iconTint)
			)
		}
		// The last row has no divider; the indent starts the line itemSpacing in from the left
		// edge.
		if (!isLastItem)
			Divider(color = AppTheme.colors.divider, startIndent = AppSpacing.itemSpacing)
	}
}
