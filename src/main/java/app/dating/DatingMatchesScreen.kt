package app.dating

import androidx.lifecycle.lifecycleScope
import app.banner.PagedListRequest
import app.core.DialogState
import app.core.EventBus
import app.dating.detail.DatingMatchDetailScreen
import app.dating.detail.DetailEvent
import app.res.Strings
import app.util.android.resolve
import dating.DatingMatch
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import nl.fentevex.base.screens.base.PaginatedListScreen

class DatingMatchesScreen : PaginatedListScreen<DatingMatch>() {

    override val listView: DatingMatchListView by lazy { DatingMatchListView(requireContext(), this) }

    override fun onAttach() {
        super.onAttach()

        // Reload the list from the start whenever a detail event is posted
        lifecycleScope.launch {
            EventBus.eventFlow.filter { it is DetailEvent }.collectLatest {
                val event = it as DetailEvent
                // collectLatest cancels this block when a newer detail event arrives, and this
                // check drops the stale event so only the latest one triggers a reload.
                currentCoroutineContext().ensureActive()
                reload(true)
            }
        }

        listView.setTitle(requireContext().resolve(Strings.dating_matches_title))
        listView.setOnItemClicked {
            val d = DatingMatchDetailScreen(it)
            navigator()?.push(d)
        }
    }

    override fun reload(force: Boolean) {
        super.reload(force)

        setPager(
            PagedListRequest(
                path = "dating/matches",
                pageSize = 20,
                pageOffset = page,
                itemProvider = DatingMatch.Companion::fromJSON,
                callback = { page, items ->
                    appendMatches(force, items)
                    if (force) {
                        // Only forced reloads scroll back to the first item, and they do so after
                        // the new items have been appended.
                        listView.setScrollToIndex(0)
                    }
                },
                onError = { error, code ->
                    listView.setRefreshing(false)
                    listView.setShowLoadMore(false)
                    if (code == 403) {
                        // A 403 shows an alert whose action leaves through the parent navigator,
                        // while any other error only updates the loading state for this request.
                        listView.setAlertHandler(
                            DialogState.alert(
                                requireContext().resolve(Strings.dating_matches_forbidden_title),
                                requireContext().resolve(Strings.dating_matches_forbidden_message)
                            ) {
                                navigator()?.parentNavigator()?.goBack()
                            }
                        )
                    } else {
                        updateLoadingState(force)
                    }
                }
            )
        )
    }
}
