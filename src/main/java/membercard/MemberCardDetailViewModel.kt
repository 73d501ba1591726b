package membercard

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.banner.BaseRequest
import app.core.DialogState

/**
 * State of the member card detail screen: the card's transaction sections, the loading flag and
 * the dialog to show. The screen installs the load in [onStart] and [onRetry]; the view reads the
 * state and forwards pull-to-refresh to [onRefresh].
 */
class MemberCardDetailViewModel {
    var sections by mutableStateOf<List<TransactionSection>>(emptyList())
        private set
    var loading by mutableStateOf(false)
    var dialogState by mutableStateOf<DialogState?>(null)
        private set

    var currentRequest: BaseRequest? = null
        private set
    var forceReload = false
    var onRetry: () -> Unit = {}

    /** The load to run when the screen starts; installing it requests the load. */
    var onStart: () -> Unit = {}
        set(value) {
            field = value
            value()
        }

    fun selectItem(dialog: DialogState?) {
        dialogState = dialog
    }


    fun send(request: BaseRequest) {
        currentRequest = request
    }

    fun onRefresh() {
        onRetry()
    }

    fun onTransactionsLoaded(forceServer: Boolean, pageIndex: Any?, newItems: Any?) {
        loading = false
        @Suppress("UNCHECKED_CAST")
        sections = newItems as List<TransactionSection>
    }

    fun showLoadError(forceServer: Boolean, context: Context, onRetry: () -> Unit) {
        loading = false
        dialogState = DialogState.createRetry(onRetryClicked = { onRetry() })
    }
}
