package app.help

import app.banner.ListRequest
import app.core.DialogState
import app.resources.Strings
import app.util.android.StringResolver
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.textpage.TextPage
import nl.fentevex.textpage.TextPageScreenView

class HelpScreen : ActivityAwareScreen() {
    private var pageLoader: ListRequest<TextPage>? = null

    private val view: TextPageScreenView by lazy {
        TextPageScreenView(requireContext(), this)
    }

    override fun onDetach() {
        super.onDetach()
        // The error dialog state is dropped so it is not kept on a view that is no longer
        // attached.
        view.alertHandler = null
    }

    override val contentView: TextPageScreenView
        get() = view

    override fun onPause() {
        super.onPause()
        // Cancelling here stops a pending load from updating the view while the screen is paused.
        pageLoader?.cancel()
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
        // Cancelling the previous request first means a retry or pull-to-refresh never leaves two
        // loaders writing to the same view.
        pageLoader?.cancel()
        // Both the success and the error callback reset this, so the spinner stops either way.
        view.refreshing = true
        pageLoader = ListRequest(
                action = "needHelpScreen",
                parser = { TextPage(it) },
                hasItemsArrayAtJsonRoot = false,
                onSuccess = {
                    view.refreshing = false
                    view.appBarTitle = it.title
                    view.imageUrl = it.imageUrl
                    view.htmlText = it.text

                },
                onError = { error, media ->
                    view.refreshing = false
                    view.alertHandler = DialogState().apply {
                        title = StringResolver.resolve(requireContext(), Strings.errorTitle)
                        text = StringResolver.resolve(requireContext(), Strings.errorMessage)
                        setConfirmButton(StringResolver.resolve(requireContext(), Strings.retry)) { loadHelpPage() }
                        setCancelButton(StringResolver.resolve(requireContext(), Strings.cancel)) { navigator?.goBack() }
                    }
                }
        )
    }
}
