package ixvario.edit

import ixvario.Ixvario
import ixvario.changerequests.IxvarioListPresenter
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.banner.PagedListRequest
import app.compose.showError
import app.content.IxvarioItemUserChangeRequest
import app.core.AppContext

class IxvarioItemEditModel(private val ixvarioItem: Ixvario) : IxvarioListPresenter() {
    var saving by mutableStateOf(false)

    override fun loadItems(reverse: Boolean) {
        if (!saving) return

        // Cancels any request still in flight so a late response cannot apply its page after this
        // newer one.
        currentRequest?.cancel()
        markBusy(reverse)

        // For example, id 7 with a type path "p" gives "p/7/manager/userChangeRequests".
        val requestBaseUrl = "${ixvarioItem.type.path}/${ixvarioItem.id}/manager/userChangeRequests"

        startRequest(
            PagedListRequest(
                pageNumber = currentPageNumber,
                useCache = true,
                requestBaseUrl = requestBaseUrl,
                parseItemFunction = { IxvarioItemUserChangeRequest.parse(it) },
                onSuccess = { total, changes -> applyChanges(reverse, total, changes) },
                onFailure = { _, _ ->
                    this@IxvarioItemEditModel.showError(
                        reverse,
                        AppContext.get()
                    ) { loadItems(reverse) }
                }
            )
        )
    }

    override fun updateItem(updatedItem: IxvarioItemUserChangeRequest) {
        // Updates for another ixvario's requests are ignored. A matching id is replaced in place,
        // so order is kept.
        if (updatedItem.ixvario.id == ixvarioItem.id) {
            items.replaceAll { if (it.id == updatedItem.id) updatedItem else it }
            refresh()
        }
    }

    fun reload() {
        loadIfNeeded()
    }
}
