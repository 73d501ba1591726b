package app.verification

import app.banner.ServerRequest
import membercard.MemberCard
import okhttp3.RequestBody
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Asks the server to verify (and block) a member card that could not be used (POST
 * users/me/cards/{cardNumber}/block with {}); the server answers with the refreshed card.
 * Constructing it sends it; [callback] gets the refreshed card, [cancelCallback] runs when the
 * server cannot be reached or answers with an error. Both run on the main thread.
 */
class CardVerificationRequest(
    cardNumber: String?,
    callback: (MemberCard) -> Unit,
    cancelCallback: () -> Unit,
) : ServerRequest(
    path = "users/me/cards/${URLEncoder.encode(cardNumber.orEmpty(), Charsets.UTF_8.name())}/block",
    method = { builder, requestBody -> builder.post(requestBody as RequestBody) },
    body = JSONObject(),
    parseResponseFunction = ::MemberCard,
    onSuccess = { callback(it as MemberCard) },
    onFailure = { _, _ -> cancelCallback() },
)
