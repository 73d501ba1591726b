/*
 * Holds the content and buttons of one dialog and whether it is shown. Visibility is kept in
 * Compose state, so a composable that reads isVisible redraws when it changes. The factory
 * builders set the title and text and wrap each button callback so that it receives the dialog
 * itself. onConfirm and onCancel hide the dialog before running the stored action. onDismiss hides
 * it only after prepareDismiss has been called.
 */
package app.core

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.window.DialogProperties
import app.util.android.resolveString
import androidx.compose.ui.text.AnnotatedString
import app.resources.Strings

class DialogState {

    var title = ""
    var text = ""
    var confirmButtonText = ""
    var cancelButtonText: String? = null
    var confirmAction: () -> Unit = {}
    var cancelAction: () -> Unit = {}
    /**
     * onDismiss does nothing until prepareDismiss replaces it.
     */
    var onDismiss: () -> Unit = {}
        private set
    var icon: AnnotatedString? = null
    val windowProperties = DialogProperties()
    /**
     * When true, both buttons hide the dialog before their action runs.
     */
    private var dismissOnClick = true

    /** A confirm button that deletes or ends something is shown in the error colour. */
    var isDestructive = false
        private set

    fun markDestructive() {
        isDestructive = true
    }


    /**
     * This starts as true, so a new dialog is visible until a button or a dismissal hides it.
     */
    private val visibleState = mutableStateOf(true)
    val isVisible get() = visibleState.value

    fun prepareDismiss() {
        onDismiss = { setVisible(false) }
    }

    /**
     * The dialog is hidden first and the action runs after, so an action that calls
     * setVisible(true) leaves the dialog shown.
     */
    fun onCancel() {
        if(dismissOnClick)
            setVisible(false)
        cancelAction()
    }

    fun onConfirm() {
        if(dismissOnClick)
            setVisible(false)
        confirmAction()
    }


    fun setVisible(visible: Boolean) {
        visibleState.value = visible
    }

    /**
     * createOk never calls this, so its dialogs keep a null cancelButtonText.
     */
    fun setCancelButton(title: String, buttonClicked: () -> Unit = {}) {
        cancelButtonText = title
        cancelAction = buttonClicked
    }

    fun setConfirmButton(title: String, buttonClicked: () -> Unit = {}) {
        confirmButtonText = title
        confirmAction = buttonClicked
    }
    companion object Factory {


        /**
         * Default button texts are resolved from AppContext.context, so that context must be set
         * before these builders are called with their defaults.
         */
        fun createOk(
            title: String,
            text: String,
            confirmButtonText: String = resolveString(AppContext.context, Strings.CONFIRM),
            onOKClicked: (DialogState) -> Unit = {}
        ): DialogState {
            val dialog = DialogState()
            dialog.title = title
            dialog.text = text
            // The lambda captures dialog, so the callback can inspect or change the same instance
            // after the click.
            dialog.setConfirmButton(confirmButtonText) {
                onOKClicked(dialog)
            }
            return dialog
        }

        fun createConfirmCancel(
            title: String,
            text: String,
            confirmButtonText: String = resolveString(AppContext.context, Strings.CONFIRM),
            cancelButtonText: String = resolveString(AppContext.context, Strings.CANCEL),
            onConfirmClicked: (DialogState) -> Unit = {},
            onCancelClicked: (DialogState) -> Unit = {}
        ): DialogState {
            val dialog = DialogState()
            dialog.title = title
            dialog.text = text
            dialog.setConfirmButton(confirmButtonText) {
                onConfirmClicked(dialog)
            }
            dialog.setCancelButton(cancelButtonText) {
                onCancelClicked(dialog)
            }
            return dialog
        }

        /**
         * onRetryClicked has no default and is the last parameter, so callers can pass it as a
         * trailing lambda.
         */
        fun createRetry(title: String = resolveString(AppContext.context, Strings.RETRY_TITLE),
                        text: String = resolveString(AppContext.context, Strings.RETRY_TEXT),
                        retryButtonText: String = resolveString(AppContext.context, Strings.RETRY_BUTTON),
                        cancelButtonText: String = resolveString(AppContext.context, Strings.CANCEL),
                        onCancelClicked: (DialogState) -> Unit = {},
                        onRetryClicked: (DialogState) -> Unit,
        ) : DialogState {
            val dialog = DialogState()
            dialog.title = title
            dialog.text = text
            dialog.setConfirmButton(retryButtonText) {
                onRetryClicked(dialog)
            }
            dialog.setCancelButton(cancelButtonText) {
                onCancelClicked(dialog)
            }
            return dialog
        }
    }
}
