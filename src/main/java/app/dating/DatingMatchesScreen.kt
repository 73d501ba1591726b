/*
 * Loads dating matches page by page from the `dating/matches` path, 20 per request, and shows them
 * in `DatingMatchListView`. `onAttach` wires up two things: a collector that reloads from the
 * start on every `DatingDetailEvent` posted to `EventBus`, and a click handler that pushes a
 * detail screen for the tapped match. Each `reload` builds a new pager request whose callbacks
 * feed results into the list. They also handle failures, with a dedicated dialog for a 403.
 */
package app.dating

import androidx.lifecycle.lifecycleScope
import app.banner.PagedListRequest
import app.core.DialogState
import app.core.EventBus
import app.dating.detail.DatingMatchDetailScreen
import app.dating.detail.DatingDetailEvent
import app.resources.Strings
import app.util.android.resolveString
import dating.DatingMatch
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import nl.fentevex.base.screens.base.PaginatedListScreen

class DatingMatchesScreen : PaginatedListScreen() {

    override val listView: DatingMatchListView by lazy { DatingMatchListView(context, this) }
    /**
     * Kept so a repeated attach cancels the earlier collector before starting another, which
     * leaves one reload per event.
     */
    private var detailEventsJob: Job? = null

    override fun onAttach() {
        super.onAttach()

        // Reload the list from the start whenever a detail event is posted
        detailEventsJob?.cancel()
        detailEventsJob = lifecycleScope.launch {
            // `collectLatest` cancels a handler still running when a newer event arrives.
            // `ensureActive` then stops it before it triggers a stale reload.
            EventBus.eventFlow.filter { it is DatingDetailEvent }.collectLatest {
                val event = it as DatingDetailEvent
                currentCoroutineContext().ensureActive()
                reload(true)
            }
        }

        listView.title = context.resolveString(Strings.dating_matches_title)
        listView.onItemClicked = {
            val d = DatingMatchDetailScreen(it as DatingMatch)
            navigator?.push(d)
        }
    }

    override fun reload(force: Boolean) {
        super.reload(force)

        // The page number is read from `getPage()` when the request is built, so a forced reload
        // uses whatever page the base class has set by then.
        setPager(
            PagedListRequest(
                requestUrlPath = "dating/matches",
                pageSize = 20,
                pageNumber = getPage(),
                parseItemFunction = DatingMatch.Companion::parse,
                onSuccess = { page, items ->
                    onItemsLoaded(force, items as List<Any?>)
                    if (force) {
                        // Only a forced reload jumps back to the top. Appending a later page keeps
                        // the current scroll position.
                        listView.scrollToIndex = 0
                    }
                },
                onFailure = { error, code ->
                    listView.setRefreshing(false)
                    listView.showLoadMore = false
                    if (code == 403) {
                        listView.alertHandler =
                            DialogState.createOk(
                                context.resolveString(Strings.dating_matches_forbidden_title),
                                context.resolveString(Strings.dating_matches_forbidden_message)
                            ) {
                                navigator?.parentNavigator?.goBack()
                            }
                    } else {
                        showErrorAlert(force)
                    }
                }
            )
        )
    }
}
