package app.pdf

import android.content.Intent
import app.core.DialogState
import app.util.android.AppLogger
import app.util.android.AppSettingsOpener
import app.util.android.resolveString
import java.io.File
import nl.fentevex.base.screens.base.ActivityAwareScreen
import res.Strings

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
    override val contentView get() = viewer

    /** Responsible for downloading the PDF document. */
    private var loadTask: PdfDownloader? = null

    /** The downloaded PDF document. */
    private var pdfFile: File? = null

    init {
        visibility = VisibilityState.GONE
    }

    override fun onViewCreated() {
        super.onViewCreated()

        viewer.setTitle(title)

        viewer.onBackButtonClicked = {
            navigator?.navigateBack()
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

                AppSettingsOpener.startActivity(
                    context,
                    Intent.createChooser(
                        shareIntent, context.resolveString(Strings.shareChooserTitle)
                    )
                )
            }
        }

        // With the GONE value set in init, the tab bar stays hidden unless visibility changes
        // before the view is created.
        viewer.isTabBarVisible = (visibility != VisibilityState.GONE)
        viewer.onPdfLoadSuccess = { viewer.setLoading(false) }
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

        viewer.setAlertHandler(null)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancel the loading task
        loadTask?.cancel()
    }

    /**
     * Starts loading the PDF document.
     */
    private fun loadPdf() {
        // A retry or resume cancels any running download first, so that only one task reports back
        // to the viewer.
        loadTask?.cancel()

        viewer.setLoading(true)

        loadTask = PdfDownloader(
            pdfUrl = pdfUrl,
            addAuthHeaders = cachePdf,
            onSuccess = { pdf ->
                viewer.setLoading(false)

                setDownloadedPdf(pdf)
                renderPdf()
            },
            onFailure = {
                AppLogger.d("request error")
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
        viewer.setLoading(true)

        viewer.pdfView.fromFile(pdfFile)
            .f(true)
            .k(false)
            .spacing(10)
            .onRender { viewer.setLoading(false) }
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
        viewer.setLoading(false)

        viewer.setAlertHandler(
            DialogState().apply {
                setTitle(context.resolveString(Strings.pdfLoadErrorTitle))
                setText(context.resolveString(Strings.pdfLoadErrorMessage))
                // Retry always starts a new download, even when a file is already stored, and
                // Cancel leaves the screen.
                setConfirmButton(context.resolveString(Strings.retry)) { loadPdf() }
                setCancelButton(context.resolveString(Strings.cancel)) { navigator?.navigateBack() }
            }
        )
    }

    /** Sets the downloaded PDF document. */
    fun setDownloadedPdf(file: File?) {
        pdfFile = file
    }
}
