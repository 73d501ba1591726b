/*
 * Holds observable state for a suspensions section: a snapshot list and two flags whose changes
 * recompose their readers, plus callbacks that stay no-ops until assigned.
 */
package dashboard.views

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import content.featured.PromoItem

class SuspensionsSectionState {
    val items = mutableStateListOf<PromoItem>()
    var empty by mutableStateOf(false)
    var loading by mutableStateOf(false)

    var onRefresh: () -> Unit = {}
    var onItemClick: (PromoItem) -> Unit = {}
}
