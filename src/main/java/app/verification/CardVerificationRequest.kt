package app.verification

import app.banner.BaseRequest
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.jsonObject
import app.util.toRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import membercard.MemberCard
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Asks the server to verify (and block) a member card that could not be used (POST
 * users/me/cards/{cardNumber}/block with {}); the server answers with the refreshed card.
 * Constructing it sends it; [callback] gets the refreshed card, [cancelCallback] runs when the
 * server cannot be reached or answers with an error. Both run on the main thread.
 */
class CardVerificationRequest(
    private val cardNumber: String?,
    private val callback: (MemberCard) -> Unit,
    private val cancelCallback: () -> Unit,
) : BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))

        execute()
    }

    override fun buildRequest(): Request = Request.Builder()
        .url(AppConfig.urls.apiUrlWithPath("users/me/cards/${URLEncoder.encode(cardNumber.orEmpty(), Charsets.UTF_8.name())}/block"))
        .post(JSONObject().toRequestBody())
        .build()

    override suspend fun onError(e: Exception) = withContext(Dispatchers.Main) {
        cancelCallback()
    }

    override suspend fun handleResponse(response: Response) {
        // A body that is not a card ends in onError through execute().
        val card = MemberCard(response.body!!.jsonObject())
        withContext(Dispatchers.Main) {
            callback(card)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) = withContext(Dispatchers.Main) {
        cancelCallback()
    }
}
