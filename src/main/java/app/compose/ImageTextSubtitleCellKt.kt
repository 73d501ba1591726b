/*
 * Builds list rows that show an optional image, a title with an optional subtitle, and a trailing
 * accessory chosen from the click and selection flags. The divider variant places the plain cell
 * inside ListCellWithDivider and passes most of its arguments through.
 */
package app.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.core.AppSpacing

/**
 * When clickable is not given, it is true exactly when onClick is non-null. Passing a handler with
 * clickable = false keeps the tap but drops the navigation accessory.
 */
@Composable
fun ImageTextSubtitleCell(
	modifier: Modifier = Modifier,
	image: String?,
	title: String,
	selected: Boolean = false,
	showCheckmark: Boolean = false,
	subtitle: String? = null,
	hideImage: Boolean = false,
	onClick: (() -> Unit)? = null,
	clickable: Boolean = onClick != null,
	horizontalPadding: Dp = AppSpacing.extraLarge,
	verticalPadding: Dp = 7.dp,
) {
	// The image slot is omitted only by hideImage; a null image URL still renders the image slot.
	DefaultListCell(
		modifier = modifier,
		onClick = onClick,
		topContent = if (hideImage) null else {
			{ DefaultListCellImage(imageUrl = image) }
		},
		middleContent = { DefaultListCellTitleSubtitle(Modifier.weight(1f), title, subtitle) },
		// A clickable cell gets a navigation accessory unless it is selected; a selected cell may show a checkmark instead
		bottomContent = if (clickable && !selected) ListCellAccessory.navigationIndicator() else if (selected && showCheckmark) ListCellAccessory.selectionIndicator() else null,
		horizontalPadding = horizontalPadding,
		verticalPadding = verticalPadding,
	)
}

@Composable
fun ImageTextSubtitleCellWithDivider(
	modifier: Modifier = Modifier,
	showTopDivider: Boolean,
	image: String? = null,
	title: String,
	selected: Boolean = false,
	showCheckmark: Boolean = false,
	subtitle: String? = null,
	showDivider: Boolean = false,
	showBottomDivider: Boolean = false,
	hideImage: Boolean = false,
	onClick: (() -> Unit)? = null,
) {
	// Padding and clickable are not passed to the inner cell, so it always uses its defaults.
	ListCellWithDivider(
		topAlign = showTopDivider,
		bottomAlign = showBottomDivider,
		content = { ImageTextSubtitleCell(modifier = modifier, image = image, title = title, selected = selected, showCheckmark = showCheckmark, subtitle = subtitle, onClick = onClick, hideImage = hideImage) }
	)
}
