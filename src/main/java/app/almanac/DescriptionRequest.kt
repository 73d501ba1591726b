package app.almanac

import app.banner.ServerRequest
import app.config.ItemType
import ixvario.Ixvario
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Saves the description of an ixvario item as its manager: POST
 * {apiPath}/{id}/manager/description with {description}; the server answers with the updated item.
 * Constructing it sends it; the callbacks run on the main thread.
 */
class DescriptionRequest(
    itemType: ItemType,
    itemId: String,
    body: JSONObject,
    onSuccess: (Ixvario) -> Unit,
    onError: () -> Unit,
) : ServerRequest(
    path = "${itemType.apiPath}/$itemId/manager/description",
    method = { builder, requestBody -> builder.post(requestBody as RequestBody) },
    body = body,
    parseResponseFunction = Ixvario.factory,
    onSuccess = { onSuccess(it as Ixvario) },
    onFailure = { _, _ -> onError() },
)
