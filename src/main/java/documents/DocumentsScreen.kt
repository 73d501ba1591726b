/*
 * Shows the magazine article, loading it on resume and on pull-to-refresh, and pushes a PDF viewer
 * when a listed document is tapped. loadDocument cancels any running presenter before creating a
 * new one. Its callbacks either store and bind the article, or show a dialog whose confirm button
 * retries and whose cancel button goes back. Pausing cancels the pending load.
 */
package documents

import android.view.View
import app.content.Article
import app.core.DialogState
import app.resources.Strings
import app.pdf.PdfViewerScreen
import app.util.android.StringResolver
import nl.fentevex.base.screens.base.ActivityAwareScreen

open class DocumentsScreen protected constructor() : ActivityAwareScreen() {
    private var loader: DocumentsPresenter? = null
    private var loaded: Article? = null

    companion object {
        /**
         * Replaceable creator that defaults to createDefault; since the constructor is protected,
         * other code gets instances through this or through subclasses.
         */
        var factory: () -> DocumentsScreen = { createDefault() }

        fun createDefault(): DocumentsScreen {
            return DocumentsScreen()
        }
    }

    private val view: DocumentsScreenView by lazy {
        DocumentsScreenView(context, this)
    }

    override fun onDetach() {
        super.onDetach()
        // Clears any error dialog once the screen detaches.
        documentView.alertHandler = null
    }

    override fun createView(): View = documentView

    protected val documentView: DocumentsScreenView
        get() = view

    private fun loadDocument() {
        // Cancelling first keeps an older request from calling back after a newer one has started.
        loader?.cancel()
        documentView.isRefreshing = true
        loader = DocumentsPresenter(onSuccess = {
            documentView.isRefreshing = false
            loaded = it
            bindDocument()
        }, onFailure = {
            documentView.isRefreshing = false
            showError(it)
        })
    }

    private fun bindDocument() {
        loaded?.let {
            documentView.imageUrl = it.image
            documentView.title = it.title
            documentView.plainText = it.plainText
            // Clearing before adding replaces the list, so a refresh doesn't duplicate entries.
            documentView.items.clear()
            documentView.items.addAll(it.documents)
        }
    }

    /**
     * The code i is not read; every failure shows the same dialog.
     */
    open fun showError(i: Int) {
        val dialog = DialogState()
        dialog.title = StringResolver.getString(context, Strings.loadErrorTitle)
        dialog.text = StringResolver.getString(context, Strings.loadErrorMessage)
        dialog.setConfirmButton(StringResolver.getString(context, Strings.retry)) { loadDocument() }
        dialog.setCancelButton(StringResolver.getString(context, Strings.back)) { navigator?.goBack() }
        documentView.alertHandler = dialog
    }

    override fun onPause() {
        super.onPause()
        loader?.cancel()
    }

    override fun onResume() {
        super.onResume()
        val canGoBack = navigator
        // The back button shows only when a navigator exists and this screen isn't its root.
        documentView.showBackButton = canGoBack != null && !canGoBack.isRoot()
        documentView.onBackButtonClicked = { navigator?.goBack() }
        documentView.onRefreshPulled = { loadDocument() }
        documentView.onDocumentClicked = {
            navigator?.push(PdfViewerScreen(it.title, it.document, false, false))
        }
        documentView.showTitleHeaderLine = false
        documentView.useImagePlaceHolder = true
        loadDocument()
    }
}
