/*
 * Loads the current user's change requests page by page into the inherited list presenter, but
 * only while its tab is marked as shown. getItems cancels any running request and then builds a
 * paged request. On success it passes the total count and the items to onPageLoaded. On failure it
 * gives handleLoadError a callback that repeats the same load with the same refresh flag.
 */
package nl.fentevex.ixvario

import androidx.compose.runtime.mutableStateOf
import app.content.IxvarioItemUserChangeRequest
import app.core.AppContext
import ixvario.changerequests.IxvarioListPresenter
import app.banner.PagedListRequest

class IxvarioChangesScreen : IxvarioListPresenter() {
    private val tabShown = mutableStateOf(false)

    override fun getItems(refresh: Boolean) {
        // A load skipped while the tab is hidden is not queued, because setTabShown only flips the
        // flag.
        if (!isTabShown()) return
        currentRequest()?.cancel()

        beginLoading(refresh)
        val reqId = pageNumber(refresh)

        startRequest(
            PagedListRequest(
                pageNumber = reqId,
                requestUrlPath = "users/me/ixvarioItemUserChangeRequests",
                parseItemFunction = { IxvarioItemUserChangeRequest.fromJson(it) },
                onSuccess = { totalCount, changeItems ->
                    onPageLoaded(refresh, totalCount as Int, changeItems as List<IxvarioItemUserChangeRequest>)
                },
                onFailure = { _, _ ->
                    handleLoadError(refresh, AppContext.context) { getItems(refresh) }
                }
            )
        )
    }

    /**
     * Reports dirty on every read, whatever has already loaded.
     */
    override val isDirty: Boolean get() = true

    fun isTabShown(): Boolean = tabShown.value

    fun setTabShown(value: Boolean) {
        tabShown.value = value
    }

    fun retry() {
        loadIfNeeded()
    }
}
