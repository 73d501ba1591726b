package app.pdf

import app.banner.BaseRequest
import app.network.InterceptorFactory
import app.util.android.closeQuietly
import app.util.android.copyStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response

/**
 * A simple class that downloads a PDF from the given url.
 * This class takes care of downloading the PDF to a temporary file.
 *
 * @param pdfUrl The url of the PDF.
 * @param addAuthHeaders Whether to add authentication headers to the request.
 * @param onSuccess A callback that will be called when the PDF was downloaded successfully.
 * @param onFailure A callback that will be called when the PDF could not be downloaded.
 */
class PdfDownloader(
    private val pdfUrl: String,
    addAuthHeaders: Boolean,
    private val onSuccess: (pdfFile: File) -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest() {

    init {
        if (addAuthHeaders) {
            // The header interceptors must be registered before execute() below, or the request
            // goes out without them.
            requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
            requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        }

        // Constructing the object starts the request; callers hold the instance only to cancel it.
        execute()
    }

    override fun buildRequest(): Request =
        Request.Builder()
            .url(pdfUrl)
            .build()

    /**
     * Failure callbacks run on the main thread because callers update views from them.
     */
    override suspend fun onError(e: Exception) = withContext(Dispatchers.Main) {
        onFailure()
    }

    override suspend fun handleResponse(response: Response) {
        val pdf = fetchPdfToTempFile(response)

        // The file is fully written and closed before onSuccess runs on the main thread.
        withContext(Dispatchers.Main) {
            onSuccess(pdf)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) = withContext(Dispatchers.Main) {
        onFailure()
    }

    /**
     * Copies the PDF in the response body to a temporary file.
     *
     * @param response The response object.
     *
     * @throws IOException When an IO exception occurs.
     * @throws NullPointerException When the response has no body.
     */
    private suspend fun fetchPdfToTempFile(response: Response): File {
        // A null suffix gives the default ".tmp" extension in the system temp directory.
        val pdf = File.createTempFile("tmp", null)
        // A response without a body throws NullPointerException here, before the output stream is
        // opened.
        val pdfIn: InputStream = response.body!!.byteStream()
        val pdfOut: OutputStream = FileOutputStream(pdf)

        try {
            pdfIn.copyStream(pdfOut)
        } catch (e: Exception) {
            e.printStackTrace()
            // A partly written file is deleted and the exception rethrown, so a truncated PDF is
            // never returned.
            pdf.delete()
            throw(e)
        } finally {
            // Both streams are closed on success and on failure, and errors from closing are
            // ignored.
            closeQuietly(pdfIn)
            closeQuietly(pdfOut)
        }

        return pdf
    }
}
