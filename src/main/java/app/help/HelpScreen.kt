/*
 * Shows a help page fetched by a ListRequest in a lazily built text-page view. Attaching wires the
 * back and pull-to-refresh callbacks and starts a load. Pausing cancels the request, and resuming
 * starts a new one if the view was still marked refreshing. The single pageLoader field holds the
 * running request, so each new load cancels the previous one first.
 */
package app.help

import app.banner.ListRequest
import app.core.DialogState
import app.resources.Strings
import app.util.android.StringResolver
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.textpage.TextPage
import nl.fentevex.textpage.TextPageScreenView

class HelpScreen : ActivityAwareScreen() {
    private var pageLoader: ListRequest? = null

    private val view: TextPageScreenView by lazy {
        TextPageScreenView(context, this)
    }

    override fun onDetach() {
        super.onDetach()
        // Drops any error dialog state a failed load left on the view.
        view.alertHandler = null
    }

    override fun createView(): TextPageScreenView
        = view

    override fun onPause() {
        super.onPause()
        pageLoader?.cancel()
        // Clearing the field after cancelling is what lets onResume tell that no request is
        // running.
        pageLoader = null
    }

    override fun onResume() {
        super.onResume()
        // Restarts a load that was stopped while paused.
        if (view.isRefreshing && pageLoader == null) loadHelpPage()
    }

    override fun onAttach() {
        super.onAttach()

            view.onBackButtonClicked = {
                navigator?.goBack()
            }

            view.onRefreshPulled = {
                loadHelpPage()
            }


        loadHelpPage()
    }

    private fun loadHelpPage() {
        pageLoader?.cancel()
        // Set before the request starts so that a pause during loading leaves isRefreshing true
        // for onResume to act on.
        view.isRefreshing = true
        pageLoader = ListRequest(
                requestUrlPath = "needHelpScreen",
                parseItemFunction = { TextPage(it) },
                onSuccess = {
                    view.isRefreshing = false
                    view.appBarTitle = (it as TextPage).getTitle()
                    view.imageUrl = it.getImageUrl()
                    view.htmlString = it.getText()

                },
                onFailure = { error, media ->
                    view.isRefreshing = false
                    view.alertHandler = DialogState().apply {
                        title = StringResolver.resolve(context, Strings.errorTitle)
                        text = StringResolver.resolve(context, Strings.errorMessage)
                        // Retry runs the whole load again, which shows the spinner and replaces
                        // pageLoader.
                        setConfirmButton(StringResolver.resolve(context, Strings.retry)) { loadHelpPage() }
                        setCancelButton(StringResolver.resolve(context, Strings.cancel)) { navigator?.goBack() }
                    }
                }
        )
    }
}
