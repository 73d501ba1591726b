package documents

import app.content.Article
import app.core.AlertDialogHandler
import app.core.Strings
import app.pdf.PdfViewerScreen
import app.util.android.StringResolver
import nl.fentevex.base.screens.base.ActivityAwareScreen

open class DocumentsScreen protected constructor() : ActivityAwareScreen() {
    private var loader: DocumentsPresenter? = null
    private var loaded: Article? = null

    companion object {
        /**
         * Replaceable so a subclass can be supplied, since the constructor is protected.
         */
        var factory: () -> DocumentsScreen = { createDefault() }

        fun createDefault(): DocumentsScreen {
            return DocumentsScreen()
        }
    }

    private val view: DocumentsScreenView by lazy {
        DocumentsScreenView(activity(), this)
    }

    override fun onDetach() {
        super.onDetach()
        documentView.alertHandler = null
    }

    override val contentView: DocumentsScreenView
        get() = documentView

    protected val documentView: DocumentsScreenView
        get() = view

    private fun loadDocument() {
        // Cancel any request still in flight so that only one is ever pending.
        loader?.cancel()
        documentView.refreshing = true
        // Constructing the presenter starts the request. The refreshing flag is cleared on both
        // the success and the failure path.
        loader = DocumentsPresenter(onSuccess = {
            documentView.refreshing = false
            loaded = it
            bindDocument()
        }, onFailure = {
            documentView.refreshing = false
            showError(it)
        })
    }

    private fun bindDocument() {
        // Does nothing until a document has loaded.
        loaded?.let {
            documentView.imageUrl = it.imageUrl
            documentView.title = it.title
            documentView.plainText = it.plainText
            // Clear the list first so a refresh replaces the items instead of appending
            // duplicates.
            documentView.items.clear()
            documentView.items.addAll(it.documents)
        }
    }

    open fun showError(i: Int) {
        val dialog = AlertDialogHandler()
        dialog.setTitle(StringResolver.getString(activity(), Strings.loadErrorTitle))
        dialog.setText(StringResolver.getString(activity(), Strings.loadErrorMessage))
        dialog.setConfirmButton(StringResolver.getString(activity(), Strings.retry)) { loadDocument() }
        dialog.setCancelButton(StringResolver.getString(activity(), Strings.back)) { navigator()?.goBack() }
        documentView.alertHandler = dialog
    }

    override fun onPause() {
        super.onPause()
        // A request cancelled here is restarted by onResume, which always reloads.
        loader?.cancel()
    }

    override fun onResume() {
        super.onResume()
        val canGoBack = navigator()
        // The back button is shown only when a navigator exists and is not at its root.
        documentView.showBackButton = canGoBack != null && !canGoBack.isRoot()
        documentView.onBackButtonClicked = { navigator()?.goBack() }
        documentView.onRefreshPulled = { loadDocument() }
        documentView.onDocumentClicked = {
            navigator()?.push(PdfViewerScreen(it.title, it.document, false, false))
        }
        documentView.showTitleHeaderLine = false
        documentView.useImagePlaceHolder = true
        loadDocument()
    }
}
