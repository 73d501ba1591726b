/*
 * Renders each row of the inherited list as a tappable title-and-subtitle cell inside a divider
 * container, and forwards taps through a replaceable callback. Rows are read from the base class's
 * items by index, and an index whose item is absent or not a Suspension draws nothing.
 */
package suspensions

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.LifecycleOwner
import app.compose.DefaultListCell
import app.compose.DefaultListCellTitleSubtitle
import app.compose.ListCellWithDivider
import app.core.AppSpacing
import nl.fentevex.base.screens.base.BaseListScreenView

class SuspensionsListScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner
) : BaseListScreenView(context, lifecycleOwner) {

    /**
     * No-op until the owning screen assigns a handler, so taps before wiring are ignored.
     */
    var onSuspensionItemClicked: (Suspension) -> Unit = {}

    /**
     * The top and bottom flags mark the list edges: with three items, index 0 gets topAlign and
     * index 2 gets bottomAlign, while a single item gets both.
     */
    @Composable
    override fun renderCell(index: Int) {
        (items.getOrNull(index) as? Suspension)?.let { item ->
            ListCellWithDivider(
                bottomAlign = index == items.lastIndex,
                topAlign = index == 0
            ) {
                DefaultListCell(
                    onClick = { onSuspensionItemClicked(item) },
                    topContent = null,
                    middleContent = {
                        DefaultListCellTitleSubtitle(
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
