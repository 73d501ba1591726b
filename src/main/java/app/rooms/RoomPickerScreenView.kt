/*
 * Draws the rows of a picker list of ActivityDetail items on top of PickerScreenView, which
 * supplies items, selectedItems and onItemClicked. The base calls renderCell for each index.
 * renderCell picks a plain row when the item's id equals ActivityDetail.getAnyValue(), and a room
 * row with thumbnail, title and subtitle otherwise. It then adds a divider, or a bottom shadow on
 * the last row. Selection is shown by a check icon, matched by id against selectedItems. A row tap
 * goes to onItemClicked, while a tap on the info icon inside a room title goes to infoClicked.
 */
package app.rooms

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleOwner
import coil.compose.AsyncImage
import coil.request.ImageRequest
import app.booking.ActivityDetail
import app.core.AppSpacing
import app.theme.AppTheme
import picker.PickerScreenView
import app.resources.IconIds
import app.util.ShadowGravity
import app.util.applyOptions
import app.util.clickableRipple
import app.util.conditional
import app.util.shadowWithGravity

class RoomPickerScreenView(context: Context, lifecycleOwner: LifecycleOwner) : PickerScreenView(context, lifecycleOwner) {

    /**
     * Called with the room whose inline info icon was tapped. It defaults to a no-op, so nothing
     * happens until a caller assigns it.
     */
    var infoClicked: (ActivityDetail) -> Unit = {}

    init {
        // Runs once at construction, so every instance starts with the base view's pull-to-refresh
        // turned off.
        setPullToRefreshEnabled(false)
    }

    /**
     * Text-only row for the "any" entry. The weighted title takes all width left over, and the
     * check shows only when selectedItems holds an item with the same id.
     */
    @Composable
    private fun renderAnyListCell(item: ActivityDetail) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onItemClicked(item) }
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                modifier = Modifier.weight(1f),
                text = item.title,
                color = AppTheme.colors.textPrimary,
                style = AppTheme.typography.body
            )
            // Check
            if (selectedItems.firstOrNull { it.id == item.id } != null) {
                // The spacer sits inside the condition, so an unselected row gives that width to
                // the title as well.
                Spacer(modifier = Modifier.width(10.dp))
                Image(
                    painter = painterResource(IconIds.check),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(AppTheme.colors.primary)
                )
            }
        }
    }

    /**
     * Room row: a 66dp cropped thumbnail, a title with an inline info icon, an optional subtitle
     * and a trailing check, all vertically centred.
     */
    @Composable
    private fun renderRoomListCell(item: ActivityDetail) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onItemClicked(item) }
                .padding(horizontal = AppSpacing.medium, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Loads the first image URL of the item, with the theme's placeholder options applied
            // to the request.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(item.getFirstImageUrl())
                    .applyOptions(AppTheme.images.placeholder)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .size(66.dp)
                    .clip(AppTheme.shapes.thumbnail),
                contentScale = ContentScale.Crop,
            )
            Spacer(modifier = Modifier.width(15.dp))
            Column(modifier = Modifier.weight(1f)) {
                // Set from onTextLayout after the title lays out. It starts at 0, so the subtitle
                // first allows two lines and may drop to one after the layout reports.
                var titleLineCount by remember { mutableStateOf(0) }
                // Title followed by an inline info icon
                val title = remember {
                    // This remember has no key, so the string is built on first composition of
                    // this cell and reused on later recompositions.
                    buildAnnotatedString {
                        append(item.title)
                        // The non-breaking space keeps the icon on the same line as the title's
                        // last word.
                        append('\u00a0')
                        // This key must match the key in inlineContent below, or no icon is drawn.
                        appendInlineContent("imageId")
                    }
                }
                val inlineContent = remember {
                    // The placeholder reserves 26sp by 14sp, centred on the text line. The icon
                    // fills that box.
                    mapOf(
                        "imageId" to InlineTextContent(
                            Placeholder(26.sp, 14.sp, PlaceholderVerticalAlign.Center)
                        ) {
                            // Its click calls infoClicked with no ripple, apart from the row's own
                            // click handler.
                            Image(
                                painter = painterResource(IconIds.info),
                                contentDescription = null,
                                modifier = Modifier
                                    .clickableRipple(rippleEnabled = false) { infoClicked(item) }
                                    .fillMaxSize(),
                                colorFilter = ColorFilter.tint(AppTheme.colors.iconTint)
                            )
                        }
                    )
                }
                // Capped at two lines with an ellipsis. Each layout pass writes the real line
                // count into titleLineCount.
                Text(
                    text = title,
                    style = AppTheme.typography.title,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    inlineContent = inlineContent,
                    onTextLayout = { titleLineCount = it.lineCount },
                )
                if (item.subtitle.isNotEmpty()) {
                    // For example, a title that lays out to 2 lines leaves the subtitle 1 line,
                    // while a 1-line title lets it use 2.
                    Spacer(modifier = Modifier.height(5.dp))
                    // Subtitle gets a single line when the title wraps
                    Text(
                        text = item.subtitle,
                        color = AppTheme.colors.secondary,
                        style = AppTheme.typography.subtitle,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = if (titleLineCount >= 2) 1 else 2,
                    )
                }
            }
            Spacer(modifier = Modifier.width(10.dp))
            val isSelected = selectedItems.firstOrNull { it.id == item.id } != null
            // The check is always laid out and only hidden with alpha 0, so the text column keeps
            // the same width whether or not the row is selected.
            Image(
                painter = painterResource(IconIds.check),
                contentDescription = null,
                modifier = Modifier.alpha(if (isSelected) 1f else 0f),
                colorFilter = ColorFilter.tint(AppTheme.colors.primary)
            )
        }
    }

    @Composable
    override fun renderCell(index: Int) {
        // The cast assumes every entry in items is an ActivityDetail. Any other type throws here.
        val item = items[index] as ActivityDetail
        // The last row gets a bottom shadow and no divider. Every other row gets a divider and no
        // shadow.
        val isLast = index == items.lastIndex

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .conditional(isLast) { shadowWithGravity(ShadowGravity.BOTTOM) }
                .background(Color.White),
        ) {
            if (item.id == ActivityDetail.getAnyValue()) {
                renderAnyListCell(item)
            } else {
                renderRoomListCell(item)
            }

            // Separator
            if (!isLast) {
                // The divider is indented by AppSpacing.medium, the same as the room row's
                // horizontal padding.
                Divider(
                    color = AppTheme.colors.divider,
                    startIndent = AppSpacing.medium
                )
            }
        }
    }

}
