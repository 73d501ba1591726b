package app.pdf

import android.content.Intent
import android.view.View
import app.core.DialogState
import app.util.android.AppLogger
import app.util.android.AppSettingsOpener
import app.util.android.resolveString
import java.io.File
import nl.fentevex.base.screens.base.ActivityAwareScreen
import app.resources.Strings

/**
 * A screen that enables the user to view a remote PDF document.
 *
 * @param title The title.
 * @param pdfUrl The url of the PDF document.
 * @param cachePdf Whether to add authentication headers to the PDF request.
 * @param shareVisible Whether or not the share button is visible.
 */
class PdfViewerScreen(
    private val title: String,
    private val pdfUrl: String,
    private val cachePdf: Boolean = false,
    private val shareVisible: Boolean = !cachePdf
) : ActivityAwareScreen() {

    private val viewer by lazy { PdfViewerScreenView(context, this) }
    override fun createView(): View = viewer

    /** Responsible for downloading the PDF document. */
    private var loadTask: PdfDownloader? = null

    /** The downloaded PDF document. */
    private var pdfFile: File? = null

    init {
        setVisibility2(VisibilityState.GONE)
    }

    override fun onShow() {
        super.onShow()

        viewer.title = title

        viewer.onBackButtonClicked = {
            navigator?.goBack()
        }

        viewer.isShareButtonVisible = shareVisible
        viewer.onShareButtonClicked = {
            // Shares the PDF url
            if (shareVisible) {
                // Only the URL is shared as plain text, not the downloaded file.
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, pdfUrl)
                }

                AppSettingsOpener.open(
                    context,
                    Intent.createChooser(
                        shareIntent, context.resolveString(Strings.shareChooserTitle)
                    )
                )
            }
        }

        // With the GONE value set in init, the tab bar stays hidden unless visibility changes
        // before the view is created.
        viewer.isTabBarVisible = (getVisibility() != VisibilityState.GONE)
        viewer.onPdfLoadSuccess = { viewer.isLoading = false }
        viewer.onPdfLoadError = { showLoadError() }
    }

    override fun onResume() {
        super.onResume()

        // Load or render the PDF (depending on whether it is already downloaded or not)
        if (pdfFile != null) {
            // onStop only recycles the view and keeps pdfFile, so resuming re-renders the stored
            // file without downloading it again.
            renderPdf()
        } else {
            loadPdf()
        }
    }

    override fun onStop() {
        super.onStop()

        // Cancel the loading task
        loadTask?.cancel()

        // Unload the PDF
        viewer.pdfView.recycle()
    }

    override fun onDetach() {
        super.onDetach()

        viewer.alertHandler = null
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancel the loading task
        loadTask?.cancel()

        // Remove the downloaded PDF document
        pdfFile?.delete()
        pdfFile = null
    }

    /**
     * Starts loading the PDF document.
     */
    private fun loadPdf() {
        // A retry or resume cancels any running download first, so that only one task reports back
        // to the viewer.
        loadTask?.cancel()

        viewer.isLoading = true

        loadTask = PdfDownloader(
            pdfUrl = pdfUrl,
            addAuthHeaders = cachePdf,
            onSuccess = { pdf ->
                viewer.isLoading = false

                pdfFile?.takeIf { it != pdf }?.delete()
                setDownloadedPdf(pdf)
                renderPdf()
            },
            onFailure = {
                AppLogger.log("request error")
                showLoadError()
            }
        )
    }

    /**
     * Renders the PDF document.
     *
     * After the PDF is rendered it can be displayed to the user.
     */
    private fun renderPdf() {
        // The spinner stays until onRender or onError clears it.
        viewer.isLoading = true

        viewer.pdfView.fromFile(pdfFile)
            .enableSwipe(true)
            .swipeHorizontal(false)
            .spacing(10)
            .onRender { viewer.isLoading = false }
            .onError { error ->
                error.printStackTrace()
                showLoadError()
            }
            .load()
    }

    /**
     * Displays an alert which explains that PDF loading failed.
     *
     * It is also possible to retry loading the PDF document.
     */
    private fun showLoadError() {
        viewer.isLoading = false

        viewer.alertHandler = (
            DialogState().apply {
                title = context.resolveString(Strings.pdfLoadErrorTitle)
                text = context.resolveString(Strings.pdfLoadErrorMessage)
                // Retry always starts a new download, even when a file is already stored, and
                // Cancel leaves the screen.
                setConfirmButton(context.resolveString(Strings.retry)) { loadPdf() }
                setCancelButton(context.resolveString(Strings.cancel)) { navigator?.goBack() }
            }
        )
    }

    /** Sets the downloaded PDF document. */
    fun setDownloadedPdf(file: File?) {
        pdfFile = file
    }
}
