/*
 * Shows a text page with an image header and a scrollable list of documents, and reports how far
 * the header has scrolled. On each composition, renderContent passes the list state and the
 * measured header size to invokeScrollOffset, which writes scrollOffset. That value then goes to
 * renderAppAndStatusBar. Rows are drawn from the observable items list by drawCell, and taps are
 * handed to onDocumentClicked.
 */
package documents

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.R
import app.util.ShadowGravity
import app.util.conditional
import app.util.shadowWithGravity
import app.util.withDensity
import app.theme.AppTheme
import app.core.AppSpacing
import app.content.Document
import app.compose.SectionHeader
import nl.fentevex.textpage.TextPageScreenView

class DocumentsScreenView(context: Context, lifecycleOwner: LifecycleOwner) : TextPageScreenView(context, lifecycleOwner)
{
	/**
	 * A snapshot state list, so adding or removing documents recomposes the list.
	 */
	val items = mutableStateListOf<Document>()
	/**
	 * Pixel distance the header has scrolled, ranging from 0 up to the measured header height.
	 */
	var scrollOffset by mutableStateOf(0f)

	/**
	 * Example: with a header of height 300, an offset of 120 within the header gives 120, and any
	 * later first item gives 300. While the header is unmeasured its height is 0, so the result
	 * stays 0.
	 */
	@Composable private fun invokeScrollOffset(listState : LazyListState, lastSize : IntSize)
	{
		// derivedStateOf makes readers recompose only when the index itself changes, not on every
		// scroll frame.
		val index by remember { derivedStateOf { listState.firstVisibleItemIndex } }
		val offset by remember { derivedStateOf { listState.firstVisibleItemScrollOffset } }
		// Once the header item is scrolled away, the offset is the full measured header height.
		scrollOffset = if (index > 0) lastSize.height.toFloat() else offset.toFloat().coerceAtMost(lastSize.height.toFloat())
	}

	@Composable override fun renderContent(show : Boolean)
	{
		// Passed to renderAppAndStatusBar. Its height, in dp, is used as the header image's top
		// inset.
		val barSize = remember { mutableStateOf(IntSize(0, 0)) }
		// Header size set by onSizeChanged below; it stays 0 until the header is first laid out.
		var lastSize by remember { mutableStateOf(IntSize(0, 0)) }
		val listState = rememberLazyListState()
		invokeScrollOffset(listState, lastSize)
		renderAppAndStatusBar(show, scrollOffset, barSize, lastSize)
		Column(Modifier.fillMaxSize())
		{
			if (isContentVisible)
			{
				// weight(1f) lets the list take the remaining height, so the footer keeps its own
				// height underneath.
				renderSwipeRefresh(Modifier.fillMaxWidth().weight(1f), show)
				{
					LazyColumn(Modifier.fillMaxSize(), listState, PaddingValues(bottom = AppSpacing.vertical), verticalArrangement = Arrangement.Top)
					{
						// The header is always item 0, which is why invokeScrollOffset treats
						// index > 0 as the header being fully scrolled away.
						item(key = "header")
						{
							if (show) renderImageHeader(Modifier.onSizeChanged { lastSize = it }, withDensity { barSize.value.height.toDp() }, imageUrl)
							if (shouldShowTitleHeader) renderTitleHeader()
							renderTextContent()
							if (title.isNotEmpty()) SectionHeader(title = title)
						}
						if (title.isNotEmpty())
						{
							// Keys come from document ids, so ids must be unique within the list.
							// An empty list still adds one blank item under the section header.
							if (items.isNotEmpty()) items(items, key = { it.id }) { document -> drawCell(document) }
							else item { }
						}
					}
				}
				renderFooterContent()
			}
		}
	}

	@Composable private fun drawCell(document : Document)
	{
		// Compared with equals. A single document is both first and last, so it gets both shadows
		// and no divider.
		val isLast = document == items.lastOrNull()
		val isFirst = document == items.firstOrNull()

		val draw : Modifier = Modifier
			.fillMaxWidth()
			.conditional(isLast) { shadowWithGravity(ShadowGravity.BOTTOM) }
			.conditional(isFirst) { shadowWithGravity(ShadowGravity.TOP) }
			.background(Color.White)

		Column(draw)
		{
			// Top.
			Row(Modifier
				.fillMaxWidth()
				.clickable { onDocumentClicked(document) }
				.padding(AppSpacing.horizontal, AppSpacing.vertical),
				verticalAlignment = Alignment.CenterVertically)
			{
				Image(painterResource(R.drawable.ic_document), null, colorFilter = ColorFilter.tint(AppTheme.colors.icon))
				Text(document.title,
					Modifier.weight(1f).padding(horizontal = 10.dp),
					color = AppTheme.colors.text,
					style = AppTheme.typography.body)
				Image(painterResource(R.drawable.ic_arrow), null, colorFilter = ColorFilter.tint(AppTheme.colors.icon))
			}

			// Divider below all but the last row.
			if (!isLast) Divider(color = AppTheme.colors.divider, startIndent = AppSpacing.horizontal)
		}
	}

	/**
	 * Does nothing by default; assign it to handle row taps.
	 */
	var onDocumentClicked = { document : Document -> }
}
