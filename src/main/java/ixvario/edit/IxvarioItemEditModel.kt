/*
 * Loads pages of user change requests for one ixvario item and keeps the loaded list in step with
 * edits. Nothing loads until tabShown is true. Each load cancels the running request, then starts
 * a paged request whose results go back to the presenter's page and error handlers.
 */
package ixvario.edit

import ixvario.Ixvario
import ixvario.changerequests.IxvarioListPresenter
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.banner.PagedListRequest
import app.content.IxvarioItemUserChangeRequest
import app.core.AppContext

class IxvarioItemEditModel(private val ixvarioItem: Ixvario) : IxvarioListPresenter() {
    /**
     * Compose state that gates getItems, so loading waits until it is set to true.
     */
    var tabShown by mutableStateOf(false)

    override fun getItems(reverse: Boolean) {
        if (!tabShown) return

        currentRequest()?.cancel()
        beginLoading(reverse)

        // For example, apiPath "items" and id 7 give "items/7/manager/userChangeRequests".
        val requestBaseUrl = "${ixvarioItem.type.apiPath}/${ixvarioItem.id}/manager/userChangeRequests"

        // On failure, the error handler gets a retry callback that calls getItems with the same
        // reverse flag.
        startRequest(
            PagedListRequest(
                pageNumber = pageNumber(reverse),
                requestUrlPath = requestBaseUrl,
                parseItemFunction = { IxvarioItemUserChangeRequest.fromJson(it) },
                onSuccess = { total, changes -> onPageLoaded(reverse, total as Int, changes as List<IxvarioItemUserChangeRequest>) },
                onFailure = { _, _ ->
                    this@IxvarioItemEditModel.handleLoadError(
                        reverse,
                        AppContext.context
                    ) { getItems(reverse) }
                }
            )
        )
    }

    override fun updateItem(updatedItem: IxvarioItemUserChangeRequest) {
        // Updates for another ixvario's requests are ignored. A matching id is replaced in place,
        // so order is kept.
        if (updatedItem.ixvarioItem.id == ixvarioItem.id) {
            loadedItems().replaceAll { if (it.id == updatedItem.id) updatedItem else it }
            // The reload also needs tabShown to be true.
            getItems(true)
        }
    }

    fun reloadIfNeeded() {
        loadIfNeeded()
    }
}
