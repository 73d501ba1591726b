/*
 * Drives the form for composing a push message: onAttach wires the view's callbacks to navigation
 * and dialogs, and each picker writes its choice back into the view. Submitting first shows a
 * confirmation dialog; confirming calls prepareSubmitDialog, which reads the current form fields
 * into a SendPushRequest. That request's success callback emits SubmitDoneEvent and goes back,
 * while its failure callback shows an error alert whose retry button runs prepareSubmitDialog
 * again. The loading overlay is switched on before each request and off in both callbacks.
 */
package app.push

import app.core.DialogState
import app.core.EventBus
import app.util.android.StringResolver
import android.view.View
import newspicker.NewsPickerScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen
import picker.RemotePickerScreen
import app.filter.PushTargetFilter as FilterOption
import app.resources.Strings

class PushItemCreateScreen() : ActivityAwareScreen() {

  /**
   * Created on first access and reused afterwards, so createView and the callbacks set in onAttach
   * all work on the same view instance.
   */
  private val screenView: PushItemCreateScreenView by lazy {
    PushItemCreateScreenView(context = context, lifecycleOwner = this)
  }

  /**
   * Keeps the latest request so that a retry cancels the previous one before replacing it.
   */
  private var pendingSubmitDialog: SendPushRequest? = null

  public override fun createView(): View {
    return screenView
  }

  private fun prepareSubmitDialog() {
    screenView.isLoadingOverlay = true
    pendingSubmitDialog?.cancel()
    val request: SendPushRequest = SendPushRequest(title =
        screenView.titleInput.text, targetFilters =
        screenView.pushTargetFilterOptions, message =
        screenView.messageInput.text, newsItem =
        screenView.selectedNewsItem, onSuccess = {
      screenView.isLoadingOverlay = false
      EventBus.emit(event = SubmitDoneEvent())
      navigator?.goBack()
    }, onFailure = {
      screenView.isLoadingOverlay = false
      val errorAlert: DialogState = DialogState()
      errorAlert.title = StringResolver.resolve(context = context,
          stringResource = Strings.pushItemCreateErrorTitle)
      errorAlert.text = StringResolver.resolve(context = context,
          stringResource = Strings.pushItemCreateErrorMessage)
      errorAlert.setConfirmButton(title = StringResolver.resolve(context = context,
          stringResource = Strings.retry), buttonClicked = {
        prepareSubmitDialog()
      })
      errorAlert.setCancelButton(title = StringResolver.resolve(context = context,
          stringResource = Strings.cancel))
      screenView.alertHandler = errorAlert
    })
    this.pendingSubmitDialog = request
  }

  public override fun onAttach() {
    super.onAttach()
    screenView.onBackButtonClicked = {
      navigator?.goBack()
    }
    // The remote picker's query sends the parents' ids joined by commas under "parent", so ids 3
    // and 7 give parent=3,7. The picked item is appended to the parents to form the new filter
    // list, and a null pick leaves just the parents.
    screenView.onPushTargetFilterClicked = { title: String, parents:
        List<FilterOption>, multiSelect: Boolean, selectedItem: FilterOption? ->
      navigator?.push(RemotePickerScreen(title =
          title, requestUrlPath = "push/targetFilterOptions", list =
          mapOf("parent" to
            parents.joinToString(separator = ",") { it ->
          it.id
        }).toList(), parseItemFunction = { it ->
          FilterOption(json = it)
        }, multiSelect = !multiSelect, singleSelect = selectedItem, onSelected = { newItem ->
          screenView.pushTargetFilterOptions = parents + listOfNotNull(newItem as FilterOption?)
        }))
    }
    screenView.onNewsPickerClicked = { selectedItem ->
      navigator?.push(NewsPickerScreen(selectedItem =
          selectedItem, onConfirm = {
        screenView.selectedNewsItem = it
      }))
    }
    screenView.onSubmitButtonClicked = {
      val dialog: DialogState = DialogState()
      dialog.title = context.getString(Strings.pushItemCreateConfirmTitle)
      dialog.text = context.getString(Strings.pushItemCreateConfirmMessage)
      dialog.cancelButtonText = context.getString(Strings.cancel)
      dialog.confirmButtonText = context.getString(Strings.pushItemCreateConfirmButton)
      dialog.confirmAction = {
        prepareSubmitDialog()
      }
      screenView.alertHandler = dialog
    }
  }
}
