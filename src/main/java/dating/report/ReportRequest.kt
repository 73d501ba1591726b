package dating.report

import network.params.BaseRequest
import network.params.MultipartImageParameter
import network.params.Parameter
import network.params.StringParameter
import okhttp3.Response
import app.imagepicker.LocalImagePickerImage

/**
 * A request to report the content of a profile.
 *
 * @property onSuccess The callback invoked when the report was successful.
 * @property onFailure The callback invoked when the report failed.
 */
class ReportRequest(
    profileId: String,
    reason: String,
    media: List<Any?>,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest(
    apiPath = "dating/profiles/$profileId/report",
    addInterceptors = true,
    parameters = buildParams(reason, media)
) {

    /**
     * An exception and an invalid response both end in onFailure, so callers handle a single
     * failure path.
     */
    override suspend fun onError(e: Exception) {
        onFailure()
    }

    override suspend fun handleResponse(response: Response) {
        onSuccess()
    }

    override suspend fun handleInvalidResponse(response: Response) {
        onFailure()
    }
}

/**
 * The reason always comes first. Each image is named by its position in the full media list, and
 * other entries are dropped, so [null, image] yields only "image1".
 */
private fun buildParams(reason: String, media: List<Any?>): List<Parameter> {
    val params = mutableListOf<Parameter>(
        StringParameter("reason", reason),
    )

    params.addAll(
        media
            .filterIsInstance<LocalImagePickerImage>()
            .map { MultipartImageParameter("image${media.indexOf(it)}", it.file) }
    )

    return params
}
