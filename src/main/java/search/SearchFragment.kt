/*
 * Runs a search screen: text typed into the view is debounced, and each query that meets the
 * view's minimum length starts a SearchLoader, which writes its results or failure back into the
 * same view. The init block collects the text flow only while the screen is at least started.
 * onStart wires the back and item-click callbacks, and onStop cancels any loader still running.
 * Only the newest loader reference is kept, and a failure raises a dialog whose retry button
 * reruns the same query.
 */
package search

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.ixvario.detail.BulletinDeleteEvent
import app.core.AppConfig
import app.core.DialogState
import app.member.info.UserProfileScreen
import app.util.android.StringResolver
import calendar.CalendarItemScreen
import app.resources.Strings
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import news.NewsDetailController
import nl.fentevex.base.screens.base.ActivityAwareScreen

class SearchFragment : ActivityAwareScreen() {

    /**
     * Holds only the newest loader, so a new search or a too-short query can cancel the previous
     * one through this reference.
     */
    private var searchLoader: SearchLoader? = null
    private val searchView: SearchScreenView by lazy { SearchScreenView(context, this) }

    init {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The refresh indicator is set before debouncing, so it shows while the user
                // types. Short queries pass debounce at once with 0 ms, while longer ones wait for
                // 400 ms without new text. collectLatest abandons a pending block when newer text
                // arrives.
                searchView.searchTextFlow
                    .onEach { searchView.isRefreshing = it.length >= searchView.minQueryLength }
                    .debounce { if (it.length < searchView.minQueryLength) 0L else 400L }
                    .collectLatest {
                    if (it.length >= searchView.minQueryLength) {
                        startSearch(it)
                    } else {
                        // A query below the minimum cancels the running search, clears the results
                        // and hides the empty message, leaving a blank screen.
                        searchLoader?.cancel()
                        searchView.showEmptyTextView = false
                        searchView.searchResults.clear()
                    }
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clears any failure dialog state that startSearch set once the screen detaches.
        searchView.alertHandler = null
    }

    override fun createView(): View {
        return searchView
    }

    override fun onStop() {
        super.onStop()
        // Stopping cancels an in-flight search, and repeatOnLifecycle resumes collecting the text
        // on the next start.
        searchLoader?.cancel()
    }

    override fun onStart() {
        super.onStart()

        searchView.onBackButtonClicked = { navigator?.goBack() }

        searchView.onItemClick = { searchItem: SearchItem ->
            when (searchItem.itemType) {
                // For these three screens a missing id becomes an empty string rather than null.
                SearchItemType.USER -> navigator?.push(UserProfileScreen(searchItem.id.orEmpty()))
                SearchItemType.CALENDAR -> navigator?.push(CalendarItemScreen(searchItem.id.orEmpty()))
                SearchItemType.NEWS -> navigator?.push(NewsDetailController(searchItem.id.orEmpty()))
                SearchItemType.IXVARIO -> {
                    // If no ixvario entry matches the item's type, the click does nothing.
                    val ixvarioItem = AppConfig.partSettings.almanaks[searchItem.type.lowercase()]
                    if (ixvarioItem != null) {
                        navigator?.push(BulletinDeleteEvent(ixvarioItem, searchItem.id))
                    }
                }
                else -> {}
            }
        }
    }

    private fun startSearch(query: String) {
        searchView.isRefreshing = true
        searchLoader?.cancel()
        // Constructing a SearchLoader issues its request right away, so this assignment is what
        // starts the search.
        searchLoader = SearchLoader(
            searchValue = query,
            onSuccess = { searchItems: List<SearchItem> ->
                searchView.showEmptyTextView = searchItems.isEmpty()
                searchView.isRefreshing = false
                searchView.searchResults.clear()
                searchView.searchResults.addAll(searchItems)
            },
            onFailure = {
                searchView.showEmptyTextView = true
                searchView.isRefreshing = false

                val dialogState = DialogState()
                dialogState.title = (
                    StringResolver.getString(
                        context,
                        Strings.alertTitle
                    )
                )
                dialogState.text = (
                    StringResolver.getString(
                        context,
                        Strings.alertMessage
                    )
                )
                dialogState.setConfirmButton(StringResolver.getString(context, Strings.retryButton)) {
                    // Retry reruns the same query through startSearch, which cancels and replaces
                    // the failed loader.
                    startSearch(
                        query
                    )
                }
                dialogState.setCancelButton(StringResolver.getString(context, Strings.cancelButton))
                searchView.alertHandler = (dialogState)
            }
        )
    }

}
