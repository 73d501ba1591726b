package app.dating

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.LifecycleOwner
import app.compose.defaultListCell
import app.compose.defaultListCellImage
import app.compose.defaultListCellTitleSubtitle
import app.compose.listCellWithDivider
import app.res.Strings
import app.util.android.resolve
import app.util.formatLocalizedDate
import dating.DatingMatch
import nl.fentevex.base.screens.base.BaseListScreenView

class DatingMatchListView(context: Context, lifecycleOwner: LifecycleOwner) :
    BaseListScreenView<DatingMatch>(context, lifecycleOwner) {

    override fun getEmptyListText(): String {
        return context.resolve(Strings.dating_matches_empty)
    }

    @Composable
    override fun renderCell(index: Int) {
        // The index can point past the current items, and an out-of-range index renders nothing
        // instead of throwing.
        val item = getItems().getOrNull(index) ?: return
        listCellWithDivider(
            isLast = index == getItems().lastIndex,
            isSelected = false,
            leadingContent = {
                defaultListCell(
                    primaryTrailingContent = {
                        defaultListCellImage(item.imageUrl)
                    },
                    onClickAction = { onItemClicked(item) },
                    primaryContent = {
                        defaultListCellTitleSubtitle(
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
