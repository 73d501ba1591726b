/*
 * Edits how a user is attached to an ixvario item and sends the change to the server. The view is
 * built on first use, and its callbacks are wired in onResume. Saving either goes straight to
 * saveEdit or first shows a confirmation dialog. The remove-link action confirms and then calls
 * createItem. Both request methods share activeRequest, emit a result event on EventBus when they
 * succeed, and navigate back. On a failure they show a retry dialog instead.
 */
package app.ixvario.edit

import ixvario.Ixvario
import app.almanac.EditIxvarioItemUser
import app.ixvario.edit2.EditIxvarioItemUserOne
import app.ixvario.edit2.EditIxvarioItemUserThree
import app.ixvario.edit2.EditIxvarioItemUserTwo
import app.banner.BaseRequest
import app.core.DialogState
import app.core.EventBus
import app.util.android.StringResolver
import app.util.android.jsonObjectOf
import android.view.View
import app.resources.Strings
import requests.CreateAlmanakItemUserRequest
import requests.UpdateAlmanakItemUserRequest
import nl.fentevex.base.screens.base.ActivityAwareScreen

class IxvarioUserEditScreen(
    private val ixvarioItem: Ixvario,
    private val editUser: EditIxvarioItemUser
) : ActivityAwareScreen() {
    /**
     * Holds the request currently running from this screen. saveEdit and createItem cancel it
     * before assigning a new one, so this screen has at most one request in flight.
     */
    private var activeRequest: BaseRequest? = null

    /**
     * Built on first access, using the screen's context at that moment, and reused for the rest of
     * the screen's life.
     */
    private val screenView: IxvarioItemUsersEditDetailScreenView by lazy {
        IxvarioItemUsersEditDetailScreenView(
            context,
            this,
            ixvarioItem,
            editUser
        )
    }

    override fun createView(): View = screenView

    override fun onDetach() {
        super.onDetach()
        // Drops any dialog still held by the view, so its confirm callbacks no longer point into
        // this screen after detach.
        screenView.alertHandler = null
    }

    override fun onStop() {
        super.onStop()
        // Only the request is cancelled here. A loading overlay turned on by saveEdit or
        // createItem stays as it was.
        activeRequest?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // All three callbacks are reassigned on every resume, and each assignment replaces the
        // lambda set before.
        screenView.onBackButtonClicked = {
            navigator?.goBack()
        }
        screenView.onSaveClicked = {
            // Ask for confirmation unless the user stays linked and the admin status is unchanged
            if (editUser.isLinked && (editUser.isGroupAdmin == screenView.isGroupAdmin)) {
                saveEdit()
            } else {
                // For example, a linked user whose admin switch went from false to true gets this
                // dialog, as does any user who is not linked.
                val dialogState = DialogState()
                dialogState.title = StringResolver.getString(context, Strings.confirmSaveTitle)
                dialogState.text = StringResolver.getString(context, Strings.confirmSaveMessage)
                dialogState.setConfirmButton(StringResolver.getString(context, Strings.confirmSaveButton)) {
                    saveEdit()
                }
                dialogState.setCancelButton(StringResolver.getString(context, Strings.cancel))
                screenView.alertHandler = dialogState
            }
        }
        screenView.removeLinkClicked = {
            val dialogState = DialogState()
            dialogState.title = StringResolver.getString(context, Strings.removeLinkTitle)
            dialogState.text = StringResolver.getString(context, Strings.removeLinkMessage)
            dialogState.setConfirmButton(StringResolver.getString(context, Strings.removeLinkButton)) {
                createItem()
            }
            dialogState.setCancelButton(StringResolver.getString(context, Strings.cancel))
            screenView.alertHandler = dialogState
        }
    }

    private fun saveEdit() {
        screenView.isLoadingOverlay = true
        // An empty or non-numeric field is sent as -1. For example, "" becomes -1 and "1998"
        // becomes 1998. The same holds for endYear.
        val startYear = screenView.startYearTextValue.text.toIntOrNull() ?: -1
        val endYear = screenView.endYearTextValue.text.toIntOrNull() ?: -1
        val body = jsonObjectOf(
            "id" to editUser.id,
            "startYear" to startYear,
            "endYear" to endYear,
            "role" to screenView.roleTextValue.text
        )
        // When the user may not edit admin status, the isGroupAdmin key is left out of the body
        // entirely.
        if (editUser.canEditGroupAdmin) {
            body.put("isGroupAdmin", screenView.isGroupAdmin)
        }
        // Cancels an earlier save or create still in flight before this request takes its place.
        activeRequest?.cancel()
        activeRequest = UpdateAlmanakItemUserRequest(
            ixvarioItem.type,
            ixvarioItem.id,
            body,
            onSuccess = { updated ->
                screenView.isLoadingOverlay = false
                EventBus.emit(
                    if (!editUser.isLinked && updated.isLinked) {
                        // Only when this save turns an unlinked user into a linked one; every
                        // other successful save emits EditIxvarioItemUserThree.
                        EditIxvarioItemUserOne(
                            updated,
                            this.ixvarioItem
                        )
                    } else {
                        EditIxvarioItemUserThree(
                            updated,
                            this.ixvarioItem
                        )
                    }
                )
                navigator?.goBack()
            }, onUserFacingFailure = {
                screenView.isLoadingOverlay = false
                val dialogState = DialogState()
                dialogState.title = StringResolver.getString(context, Strings.errorTitle)
                dialogState.text = StringResolver.getString(context, Strings.errorMessage)
                dialogState.setConfirmButton(StringResolver.getString(context, Strings.retry)) {
                    // A retry builds a new body from the fields as they are now, so edits made
                    // after the failure are included.
                    saveEdit()
                }
                dialogState.setCancelButton(StringResolver.getString(context, Strings.cancel))
                screenView.alertHandler = dialogState
            })
    }

    /**
     * Sends only the item's type and id plus the user's id; the edited year and role fields are
     * not used. On success it emits EditIxvarioItemUserTwo rather than the events saveEdit emits.
     */
    private fun createItem() {
        screenView.isLoadingOverlay = true
        activeRequest?.cancel()

        activeRequest = CreateAlmanakItemUserRequest(
            ixvarioItem.type,
            ixvarioItem.id,
            editUser.id,
            onSuccess = { user ->
                screenView.isLoadingOverlay = false
                EventBus.emit(
                    EditIxvarioItemUserTwo(
                        user,
                        this.ixvarioItem
                    )
                )
                navigator?.goBack()
            }, onUserFacingFailure = {
                screenView.isLoadingOverlay = false
                val dialogState = DialogState()
                dialogState.title = StringResolver.getString(context, Strings.errorTitle)
                dialogState.text = StringResolver.getString(context, Strings.errorMessage)
                dialogState.setConfirmButton(StringResolver.getString(context, Strings.retry)) {
                    // A retry repeats the same create request and cancels any request still
                    // active.
                    createItem()
                }
                dialogState.setCancelButton(StringResolver.getString(context, Strings.cancel))
                screenView.alertHandler = dialogState
            })
    }
}
