/*
 * Shows a single text page fetched from a URL path and reloads it on every show and on
 * pull-to-refresh. The view is built lazily through createContentView so a subclass can supply its
 * own. onShow wires the back and refresh callbacks. loadPage replaces any pending request, and on
 * success it fills the title, image and HTML text. A failure opens a dialog that offers retry or
 * going back. onStop cancels the pending request, and onDetach clears the dialog.
 */
package nl.fentevex.textpage

import app.core.DialogState
import nl.fentevex.base.screens.base.ActivityAwareScreen
import app.banner.ListRequest
import app.resources.Strings
import app.util.android.resolveString

open class TextPageScreen(private val requestUrlPath: String, private val useCache: Boolean = false) : ActivityAwareScreen() {
    private var request: ListRequest? = null

    open fun createContentView(): TextPageScreenView {
        return TextPageScreenView(
            context = context,
            lifecycleOwner = this@TextPageScreen
        )
    }

    override fun onDetach() {
        super.onDetach()
        view.alertHandler = null
    }

    /**
     * Built on first use, so subclasses overriding createContentView supply their own view.
     */
    protected val view: TextPageScreenView by lazy { createContentView() }

    override fun createView(): TextPageScreenView {
        return view
    }

    override fun onStop() {
        super.onStop()
        request?.cancel()
    }

    override fun onShow() {
        super.onShow()

        view.onBackButtonClicked = {
            navigator?.goBack()
        }

        view.onRefreshPulled = {
            loadPage()
        }

        loadPage()
    }

    private fun loadPage() {
        // Cancelling first keeps an older response from overwriting the view after a newer load
        // has begun.
        request?.cancel()

        // The spinner stays on until either the success or the failure callback turns it off.
        view.isRefreshing = true

        request = ListRequest(
            requestUrlPath = requestUrlPath,
            parseItemFunction = { TextPage(it) },
            onSuccess = {
                view.isRefreshing = false
                view.appBarTitle = (it as TextPage).getTitle()
                view.imageUrl = it.getImageUrl()
                view.setHtmlText(it.getText())
            },
            onFailure = { _, _ ->
                view.isRefreshing = false
                view.alertHandler = DialogState().apply {
                    title = resolveString(context, Strings.loadErrorTitle)
                    text = resolveString(context, Strings.loadErrorMessage)
                    setConfirmButton(resolveString(context, Strings.retryButton) ) {
                        // Retry runs the whole load again, which replaces the stored request.
                        loadPage()
                    }
                    setCancelButton(resolveString(context, Strings.backButton)) {
                        navigator?.goBack()
                    }
                }
            }
        )
    }
}
