package suspensions

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.LifecycleOwner
import components.DefaultListCell
import components.defaultListCellTitleSubtitle
import components.listCellWithDivider
import app.core.AppSpacing
import model.Suspension
import nl.fentevex.base.screens.base.BaseListScreenView

class SuspensionsListScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner
) : BaseListScreenView(context, lifecycleOwner) {

    /**
     * Does nothing until the screen assigns a handler in onAttach.
     */
    var onSuspensionItemClicked: (Suspension) -> Unit = {}

    @Composable
    override fun ListItemCell(index: Int) {
        // An index past the current items renders nothing instead of throwing.
        items.getOrNull(index)?.let { item ->
            listCellWithDivider(
                isLast = index == items.lastIndex,
                isFirst = index == 0
            ) {
                DefaultListCell(
                    onClick = { onSuspensionItemClicked(item) },
                    leadingContent = null,
                    content = {
                        defaultListCellTitleSubtitle(
                            Modifier.weight(1f),
                            item.title,
                            item.subtitle
                        )
                    },
                    verticalPadding = AppSpacing.cellSpacing
                )
            }
        }
    }
}
