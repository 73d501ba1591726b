package ixvario.changerequests

import app.banner.ServerRequest
import app.content.IxvarioItemUserChangeRequest
import app.util.android.jsonObjectOf
import okhttp3.RequestBody

/**
 * Approves ([accepted] true) or rejects a member change request (POST
 * ixvarioItemUserChangeRequests/{id} with {accepted}); the server answers with the updated request.
 * Constructing it sends it; the callbacks run on the main thread.
 */
class ItemUpdateRequest(
    id: String,
    accepted: Boolean,
    onSuccess: (IxvarioItemUserChangeRequest) -> Unit,
    onFailure: () -> Unit,
) : ServerRequest(
    path = "ixvarioItemUserChangeRequests/$id",
    method = { builder, requestBody -> builder.post(requestBody as RequestBody) },
    body = jsonObjectOf("accepted" to accepted),
    parseResponseFunction = IxvarioItemUserChangeRequest::fromJson,
    onSuccess = { onSuccess(it as IxvarioItemUserChangeRequest) },
    onFailure = { _, _ -> onFailure() },
)
