/*
 * Holds the state and callbacks shared by bulletin screens. The loading flag, the bulletin list,
 * spacing and the current-page flag are Compose state, so changing them recomposes the UI. The
 * pager request, the enabled flag and the screen type are plain fields. Event callbacks default to
 * no-ops, so the screen can call them before a host assigns them.
 */
package bulletin2

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import app.banner.PagedListRequest
import app.compose.ViewModelHost
import app.content.Member

abstract class BulletinScreenBase: ViewModelHost<Bulletin>() {

    /**
     * Only this class can change it.
     */
    var screenType = "bulletin"
        private set

    var listState: PagedListRequest? = null
    var isEnabled = true

    var isLoading by mutableStateOf(false)
    val listScrollState = mutableStateListOf<Bulletin>()

    val spacing = mutableStateOf(0.dp)

    var onItemSelected: (bulletin: Bulletin) -> Unit = {}
    var onSubItemClick: (owner: Bulletin.Owner) -> Unit = {}

    var onItemChanged: (bulletin: Bulletin) -> Unit = {}
    var onActionClick: (member: Member) -> Unit = {}

    var onItemRetry: (bulletin: Bulletin, onComplete: () -> Unit) -> Unit = {_, _ ->}

    var onItemDismiss: (bulletin: Bulletin) -> Unit = {}

    var onItemToggle: (bulletin: Bulletin, expanded: Boolean) -> Unit = {_, _ ->}

    /**
     * Unlike the other callbacks this one is nullable, so callers must check it before invoking.
     */
    var onDetach: (() -> Unit)? = null

    /**
     * Whether this page is the one shown in the pager; only that page shows its alerts.
     */
    var isCurrentPage by mutableStateOf(false)
}
