package nl.fentevex.textpage

import app.core.DialogState
import nl.fentevex.base.screens.base.ActivityAwareScreen
import app.banner.ListRequest
import resources.Strings
import util.resolve

open class TextPageScreen(private val requestUrlPath: String, private val useCache: Boolean = false) : ActivityAwareScreen() {
    private var request: ListRequest? = null

    open fun createView(): TextPageScreenView {
        return TextPageScreenView(
            context = context,
            presenter = this@TextPageScreen
        )
    }

    override fun onDetach() {
        super.onDetach()
        // Clear the alert handler so a load-error dialog is not kept on a detached view.
        view.setAlertHandler(null)
    }

    /**
     * Built on first use, so subclasses overriding createView supply their own view.
     */
    protected val view: TextPageScreenView by lazy { createView() }

    override fun getContentView(): TextPageScreenView {
        return view
    }

    override fun onStop() {
        super.onStop()
        // Any running load is dropped on stop, and onShow starts a fresh one.
        request?.cancel()
    }

    override fun onShow() {
        super.onShow()

        view.setOnBackButtonClicked {
            navigator?.navigateBack()
        }

        view.setOnRefreshPulled {
            loadPage()
        }

        loadPage()
    }

    private fun loadPage() {
        // Only one load may run at a time, so a pull-to-refresh or retry cancels the previous one.
        request?.cancel()

        // Both callbacks clear the refreshing state, so the spinner stops on success and on
        // failure.
        view.setRefreshing(true)

        request = ListRequest(
            itemType = requestUrlPath,
            parseCallback = { TextPage(it) },
            allowCache = useCache,
            onSuccess = {
                view.setRefreshing(false)
                view.setAppBarTitle(it.getTitle())
                view.setImageUrl(it.getImageUrl())
                view.setHtmlText(it.getText())
            },
            onFailure = { _, _ ->
                view.setRefreshing(false)
                view.setAlertHandler(DialogState().apply {
                    setTitle(resolve(context, Strings.loadErrorTitle))
                    setText(resolve(context, Strings.loadErrorMessage))
                    setConfirmButton(resolve(context, Strings.retryButton) ) {
                        loadPage()
                    }
                    setCancelButton(resolve(context, Strings.backButton)) {
                        navigator?.navigateBack()
                    }
                })
            }
        )
    }
}
