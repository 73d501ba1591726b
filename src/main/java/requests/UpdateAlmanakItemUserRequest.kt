package requests

import app.almanac.EditIxvarioItemUser
import app.banner.ServerRequest
import app.config.ItemType
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Saves a member's years, role and (when allowed) group-admin flag on an ixvario item as its
 * manager: POST {apiPath}/{id}/manager/members with {id, startYear, endYear, role, isGroupAdmin?};
 * the server answers with the updated member. Constructing it sends it; the callbacks run on the
 * main thread.
 */
class UpdateAlmanakItemUserRequest(
    itemType: ItemType,
    itemId: String,
    body: JSONObject,
    onSuccess: (EditIxvarioItemUser) -> Unit,
    onUserFacingFailure: () -> Unit,
) : ServerRequest(
    path = "${itemType.apiPath}/$itemId/manager/members",
    method = { builder, requestBody -> builder.post(requestBody as RequestBody) },
    body = body,
    parseResponseFunction = ::EditIxvarioItemUser,
    onSuccess = { onSuccess(it as EditIxvarioItemUser) },
    onFailure = { _, _ -> onUserFacingFailure() },
)
