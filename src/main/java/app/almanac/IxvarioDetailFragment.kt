/*
 * Shows one Ixvario item through a pager view backed by two lazily built models: a details
 * presenter and an edit model for change requests. Building the view reads both models, so the
 * first access to the pager creates all three objects. Lifecycle callbacks are passed on to these
 * objects: resume refreshes, stop releases the presenter and cancels the current request, and
 * detach dismisses open dialogs. onCreate subscribes to EventBus flows for member edits and for
 * open change requests, and wires navigation callbacks. The page-change handler then reloads
 * whichever tab becomes visible.
 */
package app.almanac

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ixvario.Ixvario
import ixvario.edit.AlmanacPresenter
import ixvario.edit.IxvarioItemEditModel
import androidx.lifecycle.coroutineScope
import app.ixvario.detail.BulletinDeleteEvent
import app.ixvario.edit.IxvarioUserEditScreen
import app.ixvario.edit2.IxvarioItemUserChangeHolder
import app.ixvario.edit2.EditIxvarioItemBase
import app.ixvario.edit2.EditIxvarioItemUserOne
import app.ixvario.edit2.EditIxvarioItemUserThree
import app.ixvario.edit2.EditIxvarioItemUserTwo
import app.content.IxvarioItemUserChangeRequest
import app.core.AppConfig
import app.core.DialogState
import app.core.EventBus
import app.member.info.UserProfileScreen
import app.util.android.StringResolver
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import nl.fentevex.base.screens.base.ActivityAwareScreen
import app.resources.Strings

class IxvarioDetailFragment(private val ixvarioItem: Ixvario, private val isCompact: Boolean = false) : ActivityAwareScreen() {

    /**
     * Lazy, so the activity is read only on first use; the cast throws if the host is not an
     * AppCompatActivity.
     */
    private val detailsViewModel = lazy {
        AlmanacPresenter(activity as AppCompatActivity, ixvarioItem)
    }

    private val listViewModel = lazy {
        IxvarioItemEditModel(ixvarioItem)
    }

    private val pagerController = lazy {
        IxvarioItemEditScreenView(context, this, detailsModel, listModel, isCompact)
    }

    private val detailsModel get() = detailsViewModel.value

    private val listModel get() = listViewModel.value

    private val pager get() = pagerController.value

    init {
        setVisibility2(VisibilityState.GONE)
    }

    /**
     * Re-firing onPageChanged with the current page runs the tab handler set in onCreate, so the
     * visible tab calls refreshIfStale or reloadIfNeeded right away and acts on the flags just
     * set.
     */
    private fun refreshContent() {
        detailsModel.markStaleIfExpired()
        listModel.initialLoadPending = true
        pager.onPageChanged(pager.currentPage)
    }

    override fun onDetach() {
        super.onDetach()
        detailsModel.dismissAlert()
        listModel.dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        refreshContent()
    }

    override fun createView(): View = pager

    override fun onBackPressed(): Boolean {
        // Back first closes an open camera and consumes the event; normal navigation only runs
        // once the camera is closed.
        if (detailsModel.isCameraOpen()) {
            detailsModel.setCameraOpen(false)
            return true
        }
        return super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        detailsModel.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onStop() {
        super.onStop()
        detailsModel.release()
        // The current request may be null, in which case nothing is cancelled.
        listModel.currentRequest()?.cancel()
    }

    override fun onCreate() {
        super.onCreate()

        // Keep the member list in sync with user edits made elsewhere
        lifecycle.coroutineScope.launch {
            EventBus.eventFlow.filterIsInstance<EditIxvarioItemBase>().collectLatest { action ->
                currentCoroutineContext().ensureActive()
                when (action) {
                    is EditIxvarioItemUserOne -> {
                        // The stale flag is always set, but an immediate refresh happens only
                        // while the view is attached; otherwise onResume's refreshContent acts on
                        // it later.
                        detailsModel.setStale(true)
                        if (pager.isAttachedToWindow) {
                            refreshContent()
                        }
                    }
                    is EditIxvarioItemUserThree -> {
                        // Entries are matched by id; if no member has that id, the list is left
                        // unchanged.
                        detailsModel.membersList.replaceAll { if (it.id == action.editIxvarioItemUser.id) action.editIxvarioItemUser else it }
                    }
                    is EditIxvarioItemUserTwo -> {
                        // Removes every member sharing the edited user's id; a missing id removes
                        // nothing.
                        detailsModel.membersList.removeIf { it.id == action.editIxvarioItemUser.id }
                    }
                }
            }
        }

        // Reload when an active change request concerns this item
        lifecycle.coroutineScope.launch {
            EventBus.eventFlow.filterIsInstance<IxvarioItemUserChangeHolder>().collectLatest {
                currentCoroutineContext().ensureActive()
                val request = it.ixvarioItemUserChangeRequest
                // Only active requests for this same ixvario key mark it stale.
                if (request.status == IxvarioItemUserChangeRequest.Status.Open) {
                    if (request.ixvarioItem.id == ixvarioItem.id) {
                        detailsModel.setStale(true)
                        if (pager.isAttachedToWindow) {
                            refreshContent()
                        }
                    }
                }
            }
        }

        pager.onBackButtonClicked = {
            navigator?.goBack()
        }

        // Tabs other than the edit and change-request tabs trigger no reload.
        pager.onPageChanged = {
            if (it == pager.editPageTabIndex) {
                detailsModel.refreshIfStale()
            } else if (it == pager.changeRequestsTabIndex) {
                listModel.reloadIfNeeded()
            }
        }

        detailsModel.setOnSuccess {
            val dialog = DialogState()
            dialog.title = StringResolver.getString(context, Strings.successDialogTitle)
            // An empty configured text becomes null through ifEmpty, so the elvis falls back to
            // the resource string; a non-empty text is used as it is.
            dialog.text = AppConfig.partSettings.ixvarioItemConfig.ixvarioItemGroupAdminInfoText.ifEmpty { null } ?: StringResolver.getString(context, Strings.successDialogText)
            dialog.setCancelButton(StringResolver.getString(context, Strings.successDialogButton))
            detailsModel.setAlertState(dialog)
        }

        detailsModel.setOnCancel {
            navigator?.push(BulletinDeleteEvent(ixvarioItem))
        }

        detailsModel.setOnMemberSelected { userEdit ->
            navigator?.push(IxvarioUserEditScreen(ixvarioItem, userEdit))
        }

        detailsModel.setOnAddMember {
            navigator?.goBack()
        }

        listModel.userSummaryHandler = { user ->
            navigator?.push(UserProfileScreen(user))
        }

        listModel.ixvarioItemHandler = { ixvario ->
            navigator?.push(BulletinDeleteEvent(ixvario))
        }

        // This call comes after both list handlers are assigned.
        listModel.startListening()
    }
}
