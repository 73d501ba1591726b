package nl.fentevex.ixvario

import androidx.compose.runtime.mutableStateOf
import app.content.IxvarioItemUserChangeRequest
import app.core.AppContext
import messages.showMessage
import ixvario.changerequests.IxvarioListPresenter
import app.banner.PagedListRequest

class IxvarioChangesScreen : IxvarioListPresenter() {
    private val sending = mutableStateOf(false)

    override fun loadItems(refresh: Boolean) {
        if (!isSending()) return
        // Cancel any request still running first, so an older response cannot overwrite this list
        // with stale items.
        getCurrentRequest()?.cancel()

        setBusy(refresh)
        val reqId = requestId()

        // On failure the message offers a retry that repeats this load with the same refresh flag.
        startRequest(
            PagedListRequest(
                requestId = reqId,
                itemType = "users/me/ixvarioItemUserChangeRequests",
                parseCallback = { IxvarioItemUserChangeRequest.fromJson(it) },
                allowCache = true,
                onSuccess = { totalCount, changeItems ->
                    applyChanges(refresh, totalCount, changeItems)
                },
                onFailure = { _, _ ->
                    showMessage(refresh, AppContext.getAppContext()) { loadItems(refresh) }
                }
            )
        )
    }

    override fun isDirty(): Boolean = true

    fun isSending(): Boolean = sending.value

    fun setSending(value: Boolean) {
        sending.value = value
    }

    fun retry() {
        loadIfNeeded()
    }
}
