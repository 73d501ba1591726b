package requests

import app.almanac.EditIxvarioItemUser
import app.banner.ServerRequest
import app.config.ItemType
import org.json.JSONObject

/**
 * Removes the link between a member and an ixvario item as its manager: DELETE
 * {apiPath}/{id}/manager/members/{userId} (no body); the server answers with the member as it is
 * now (no longer linked). Constructing it sends it; the callbacks run on the main thread.
 */
class CreateAlmanakItemUserRequest(
    itemType: ItemType,
    itemId: String,
    userId: String,
    onSuccess: (EditIxvarioItemUser) -> Unit,
    onUserFacingFailure: () -> Unit,
) : ServerRequest(
    path = "${itemType.apiPath}/$itemId/manager/members/$userId",
    method = { builder, _ -> builder.delete() },
    body = JSONObject(),
    parseResponseFunction = ::EditIxvarioItemUser,
    onSuccess = { onSuccess(it as EditIxvarioItemUser) },
    onFailure = { _, _ -> onUserFacingFailure() },
)
