/*
 * Loads change requests page by page and splits them into open and closed lists. getItems builds a
 * PagedListRequest whose callbacks feed the host's page and error handling. startListening wires
 * refresh, load-more and an EventBus collector that writes updated requests back into the loaded
 * list. Accepting or rejecting goes through confirmDelete and then showItemDialog, whose success
 * emits an IxvarioItemUserChangeHolder, so the change comes back through the same collector as
 * updates from elsewhere. cancelPending ends the coroutine scope and both in-flight requests.
 */
package ixvario.changerequests

import ixvario.Ixvario
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import app.ixvario.edit2.IxvarioItemUserChangeHolder
import app.compose.ViewModelHost
import app.content.IxvarioItemUserChangeRequest
import app.content.Member
import app.core.AppContext
import app.core.DialogState
import app.core.EventBus
import app.banner.BaseRequest
import app.banner.PagedListRequest
import app.resources.Strings
import app.util.LazyScopeDelegate
import app.util.android.StringResolver
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

open class IxvarioListPresenter : ViewModelHost<IxvarioItemUserChangeRequest>() {
    /**
     * Holds the latest accept/reject request so cancelPending can cancel it; each showItemDialog
     * call overwrites it.
     */
    private var pendingRequest: BaseRequest? = null
    /**
     * Owns the coroutine scope exposed below; cancelScope in cancelPending ends the collector
     * started by startListening.
     */
    private val disposables = LazyScopeDelegate()
    protected val coroutineScope by disposables

    private var dirty = false

    /**
     * derivedStateOf caches the result and recomputes when snapshot state read inside it changes;
     * distinctBy keeps the first entry per id, so loaded items [id1 Open, id2 Closed, id1 Open]
     * give openItems [the first id1].
     */
    private val openItemsState = derivedStateOf {
        loadedItems().filter { listItem -> listItem.status == IxvarioItemUserChangeRequest.Status.Open }.distinctBy { it.id }
    }

    /**
     * Any status other than Open counts as closed.
     */
    private val closedItemsState = derivedStateOf {
        loadedItems().filter { listItem -> listItem.status != IxvarioItemUserChangeRequest.Status.Open }.distinctBy { it.id }
    }

    private val busy = mutableStateOf(false)

    open val isDirty: Boolean
        get() = dirty

    val isBusy: Boolean
        get() = busy.value

    val openItems: List<IxvarioItemUserChangeRequest>
        get() = openItemsState.value

    val closedItems: List<IxvarioItemUserChangeRequest>
        get() = closedItemsState.value

    open fun getItems(refresh: Boolean = false) {
        // Cancels any in-flight page request before starting another.
        currentRequest()?.cancel()
        beginLoading(refresh)

        val limit = pageSize()

        val serverModuleListRequest = PagedListRequest(
            pageSize = limit,
            pageNumber = pageNumber(refresh),
            requestUrlPath = "ixvarioItemUserChangeRequests",
            parseItemFunction = { IxvarioItemUserChangeRequest.fromJson(it) },
            onSuccess = { numItems, changes ->
                onPageLoaded(refresh, numItems as Int, changes as List<IxvarioItemUserChangeRequest>)
            },
            onFailure = { error, reason ->
                handleLoadError(refresh, AppContext.context) {
                    // The retry closure reruns the load with the same refresh flag.
                    getItems(refresh)
                }
            }
        )

        startRequest(serverModuleListRequest)
    }

    var userSummaryHandler: (Member) -> Unit = { }

    var ixvarioItemHandler: (Ixvario) -> Unit = { }

    var initialLoadPending = true

    protected open fun updateItem(updatedItem: IxvarioItemUserChangeRequest) {
        // Replaces every loaded entry with a matching id, then calls getItems with refresh false.
        loadedItems().replaceAll { if (it.id != updatedItem.id) it else updatedItem }

        getItems()
    }

    fun startListening() {
        setOnRefresh {
            // Refresh reloads with refresh true only when canRefresh allows it.
            if (canRefresh()) {
                getItems(true)
            }
        }

        setOnLoadMore {
            getItems()
        }

        // Apply change requests that were updated elsewhere to the loaded list.
        coroutineScope.launch {
            EventBus.eventFlow.filterIsInstance<IxvarioItemUserChangeHolder>().collectLatest {
                // collectLatest cancels the block for an earlier event when a newer one arrives;
                // ensureActive throws if the scope was cancelled, so no update runs after
                // cancelPending.
                currentCoroutineContext().ensureActive()

                updateItem(it.ixvarioItemUserChangeRequest)
            }
        }
    }

    open fun loadIfNeeded() {
        if (initialLoadPending) {
            // The flag is cleared before loading, so repeated calls load once until a reset
            // listener sets it back.
            initialLoadPending = false
            getItems()
        }
    }

    private fun showItemDialog(
        changeRequest: IxvarioItemUserChangeRequest,
        accepted: Boolean
    ) {
        // Busy stays true until one of the two callbacks runs; both clear it first.
        setBusy(true)

        pendingRequest = ItemUpdateRequest(
            changeRequest.id,
            accepted,
            { newItem: IxvarioItemUserChangeRequest ->
                setBusy(false)

                // Emitting instead of updating directly lets the startListening collector apply
                // the change, the same path as updates from elsewhere.
                EventBus.emit(IxvarioItemUserChangeHolder(newItem))
            },
            {
                setBusy(false)

                val alert = DialogState()
                val context = AppContext.context
                alert.title = StringResolver.getString(context, Strings.updateFailedTitle)
                alert.text = StringResolver.getString(context, Strings.updateFailedMessage)
                // Retry reruns showItemDialog with the same request and choice, creating a fresh
                // ItemUpdateRequest.
                alert.setConfirmButton(
                    StringResolver.getString(
                        context,
                        Strings.retry
                    )
                ) { showItemDialog(changeRequest, accepted) }
                alert.setCancelButton(StringResolver.getString(context, Strings.cancel))

                showDialog(alert)
            }
        )
    }

    fun setBusy(value: Boolean) {
        busy.value = value
    }

    fun cancelPending() {
        // Stops the event collector, then cancels the page request and any accept/reject request.
        disposables.cancelScope()

        currentRequest()?.cancel()
        pendingRequest?.cancel()
    }

    fun dismissDialog() {
        showDialog(null)
    }

    /**
     * Asks for confirmation first; only the confirm button goes on to showItemDialog with this
     * item and accepted flag.
     */
    fun confirmDelete(
        item: IxvarioItemUserChangeRequest,
        accepted: Boolean
    ) {
        val alert = DialogState()
        val context = AppContext.context
        alert.title = StringResolver.getString(context, Strings.confirmTitle)
        alert.text = StringResolver.getString(context, Strings.confirmMessage)
        alert.setConfirmButton(
            StringResolver.getString(
                context,
                Strings.confirm
            )
        ) { showItemDialog(item, accepted) }
        alert.setCancelButton(StringResolver.getString(context, Strings.cancel))

        showDialog(alert)
    }

    fun scheduleInitialLoad() {
        addResetListener {
            // After a reset, the next loadIfNeeded call loads again.
            initialLoadPending = true
        }
    }
}
