/*
 * Shows dating matches as a list in which each row carries the match image, the title and a
 * localized "matched on" date. The inherited `items` list supplies the rows. Tapping a row passes
 * that match to `onItemClicked`, which the owning screen sets. An empty list shows the text from
 * `emptyListText`.
 */
package app.dating

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.LifecycleOwner
import app.compose.DefaultListCell
import app.compose.DefaultListCellImage
import app.compose.DefaultListCellTitleSubtitle
import app.compose.ListCellWithDivider
import app.resources.Strings
import app.util.android.resolveString
import app.util.formatLocalizedDate
import dating.DatingMatch
import nl.fentevex.base.screens.base.BaseListScreenView

class DatingMatchListView(context: Context, lifecycleOwner: LifecycleOwner) :
    BaseListScreenView(context, lifecycleOwner) {

    override val emptyListText: String
        get() = context.resolveString(Strings.dating_matches_empty)

    @Composable
    override fun renderCell(index: Int) {
        // An index past the end gives null, so the cell renders nothing instead of failing.
        val item = items.getOrNull(index) as DatingMatch? ?: return
        // `bottomAlign` is true only for the final row. With five items, only index 4 gets it.
        ListCellWithDivider(
            bottomAlign = index == items.lastIndex,
            topAlign = false,
            content = {
                DefaultListCell(
                    topContent = {
                        DefaultListCellImage(imageUrl = item.imageUrl)
                    },
                    onClick = { onItemClicked(item) },
                    middleContent = {
                        DefaultListCellTitleSubtitle(
                            modifier = Modifier.weight(1f),
                            title = item.title,
                            subtitle = stringResource(Strings.dating_matches_matched_on, item.matchDate.formatLocalizedDate())
                        )
                    }
                )
            },
        )
    }
}
