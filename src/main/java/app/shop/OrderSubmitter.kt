/*
 * Posts a shop order to the server and reports the result through two callbacks, each run on the
 * main thread. The constructor adds the user-header and auth-token request transforms and an
 * unauthorized-response handler, then starts the request, so creating an instance is what submits
 * the order. buildRequest reads the shared ShopItemTracker and the given terms flag and member
 * card. A failure reaches onFailure with the server's "message" text when one can be read,
 * otherwise with an empty string.
 */
package app.shop

import app.banner.BaseRequest
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.android.getOptionalString
import app.util.android.jsonObjectOf
import app.util.jsonObject
import app.util.toRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import membercard.MemberCard
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import shop.ShopItemTracker
import shop.ShopVariant

class OrderSubmitter(
    private val shopType: ShopVariant,
    private val shopOrder: ShopItemTracker,
    private val termsAccepted: Boolean,
    private val memberCardInput: MemberCard?,
    private val onSuccess: () -> Unit,
    private val onFailure: (message: String) -> Unit,
): BaseRequest() {

    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))

        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))

        // Called only after every transform above is registered, so they are in place for this
        // request.
        execute()
    }

    override fun buildRequest(): Request {
        // Entries with quantity2 of zero or less are dropped, so quantities 2 and 0 give one item
        // object with quantity 2, and an empty tracker gives an empty array.
        val jsonOrderItems = JSONArray(shopOrder.entries
            .filter { entry -> entry.quantity2 > 0 }
            .map { entry -> jsonObjectOf(
                "id" to entry.item.id,
                "quantity" to entry.quantity2
            )}
        )

        // memberCardNumber comes from the optional card and is null when no card was picked.
        val requestJson = jsonObjectOf(
            "items" to jsonOrderItems,
            "termsAccepted" to termsAccepted,
            "memberCardNumber" to memberCardInput?.cardNumber
        )

        return Request.Builder()
            .url(AppConfig.urls.apiUrlWithPath(shopType.orderRoute))
            .post(requestJson.toRequestBody())
            .build()
    }

    override suspend fun onError(e: Exception) {
        withContext(Dispatchers.Main) {
            // The empty message leaves the choice of error text to the onFailure callback.
            onFailure("")
        }
    }

    override suspend fun handleResponse(response: Response) {
        try {
            withContext(Dispatchers.Main) {
                onSuccess()
            }
        }
        catch (e: JSONException){
            e.printStackTrace()
            handleInvalidResponse(response)
        }
    }

    override suspend fun handleInvalidResponse(response: Response) {
        withContext(Dispatchers.Main) {
            val body = response.body
            if (body == null) {
                onFailure("")
                return@withContext
            }

            // A body that is not valid JSON gives null here instead of throwing, so the message
            // falls back to an empty string.
            val bodyJson = runCatching { body.jsonObject() }.getOrNull()
            val message = bodyJson?.getOptionalString("message") ?: ""
            onFailure(message)
        }
    }

}
