/*
 * Builds the registration call for a member card. The card number is URL-encoded into the path,
 * and terms acceptance plus an optional photo are sent as parameters. Each outcome is routed to
 * one of four callbacks given by the caller.
 */
package membercard2

import app.imagepicker.ImagePickerImage
import app.imagepicker.LocalImagePickerImage
import app.util.android.getOptionalString
import app.util.jsonObject
import network.params.BaseRequest
import network.params.BooleanParameter
import network.params.MultipartImageParameter
import okhttp3.Response
import java.net.URLEncoder

class MemberCardRegisterRequest(
    memberCardNumber: String,
    memberCardPhoto: ImagePickerImage?,
    termsAccepted: Boolean,
    private val onSuccess: () -> Unit,
    private val onProcessing: () -> Unit,
    private val onErrorAdding: (String) -> Unit,
    private val onGeneralError: () -> Unit,
) : BaseRequest(
    apiPath = "users/me/cards/${URLEncoder.encode(memberCardNumber, Charsets.UTF_8.name())}/register",
    addInterceptors = true,
    parameters = listOf(
        BooleanParameter("termsAndConditionsAccepted", termsAccepted),
        MultipartImageParameter("memberCardPhoto", (memberCardPhoto as? LocalImagePickerImage)?.file)
    )
) {
    
    override fun isSuccessful(response: Response): Boolean = response.isSuccessful
    
    override suspend fun onError(e: Exception) {
        onGeneralError()
    }
    
    override suspend fun handleResponse(response: Response) {
        // A result of "accepted" maps to success and "open" to processing. A missing body, a
        // missing field or any other value falls through to the general error.
        when (response.body?.jsonObject()?.getOptionalString("result")) {
            "accepted" -> onSuccess()
            "open" -> onProcessing()
            else -> onGeneralError()
        }
    }
    
    override suspend fun handleInvalidResponse(response: Response) {
        val errorMessage = response.body?.jsonObject()?.getOptionalString("errorMessage")
        if (errorMessage != null) {
            onErrorAdding(errorMessage)
        } else {
            onGeneralError()
        }
    }
    
}
