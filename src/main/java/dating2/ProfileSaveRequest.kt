/*
 * Builds the save request for the current user's dating profile as a list of parameters. These are
 * the description, the identifiesAs id (null when none is set), the preference ids, a "media" JSON
 * array describing every image in order, and one multipart file for each local image.
 * handleResponse parses the reply into a DatingProfile and calls onSuccess on the main dispatcher.
 * A null parse result, an invalid response or an error calls onFailure instead.
 */
package dating2

import app.imagepicker.ImagePickerImage
import app.imagepicker.LocalImagePickerImage
import app.imagepicker.RemoteImagePickerImage
import app.util.android.jsonObjectOf
import app.parser.ResponseParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.params.BaseRequest
import network.params.JsonArrayParameter
import network.params.MultipartImageParameter
import network.params.StringListParameter
import network.params.StringParameter
import okhttp3.Response
import app.dating.profile.DatingGender
import app.dating.profile.DatingProfile

/**
 * For example, media [remote A, local B, remote C, local D] gives a JSON array of existing A, new
 * "image1", existing C and new "image3". It also gives multipart parts "image1" holding B's file
 * and "image3" holding D's file.
 */
class ProfileSaveRequest(
    description: String,
    identifiesAs: DatingGender?,
    genderPreferences: List<DatingGender>,
    media: List<ImagePickerImage>,
    private val onSuccess: (DatingProfile) -> Unit,
    private val onFailure: () -> Unit
) : BaseRequest(
    apiPath = "dating/profiles/me",
    addInterceptors = true,
    parameters = listOf(
        StringParameter(
            "description",
            description
        ),
        StringParameter(
            "identifiesAs",
            identifiesAs?.id
        ),
        StringListParameter(
            "genderPreferences",
            genderPreferences.map(DatingGender::id)
        )
    ) + listOf(
        JsonArrayParameter(
            "media",
            media.mapIndexed { i, image ->
                when (image) {
                    is LocalImagePickerImage ->
                        jsonObjectOf(
                            "status" to "new",
                            "key" to "image$i"
                        )
                    is RemoteImagePickerImage ->
                        jsonObjectOf(
                            "status" to "existing",
                            "url" to image.url
                        )
                }
            }
        )
    ) + media
        .filterIsInstance<LocalImagePickerImage>()
        .map {
            // The part name reuses the image's position in the full media list, so it matches the
            // "key" written into the JSON entry.
            MultipartImageParameter(
                "image${media.indexOf(it)}",
                it.file
            )
        }
) {

    /**
     * Error handling
     */

    override suspend fun onError(e: Exception) = onFailure()

    /**
     * Response handling
     */

    override suspend fun handleResponse(response: Response) {
        val profile =
            ResponseParser.parse(
                response,
                DatingProfile::parse
            ) as DatingProfile?
        withContext(Dispatchers.Main) {
            // A null parse result counts as a failure.
            profile?.apply(onSuccess) ?: onFailure()
        }
    }

    override suspend fun handleInvalidResponse(response: Response) = onFailure()

}
