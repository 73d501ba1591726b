package dating.profile

import app.banner.ServerRequest
import app.util.android.jsonObjectOf
import app.dating.profile.DatingProfile
import okhttp3.RequestBody

/**
 * Request for pausing/unpausing a dating profile.
 */
class PausableProfileRequest(
    isPaused: Boolean,
    onSuccess: (DatingProfile) -> Unit,
    onFailure: (String, Int?) -> Unit
) : ServerRequest(
    path = "dating/profiles/me",
    method = { builder, body -> builder.patch(body as RequestBody) },
    body = jsonObjectOf("isPaused" to isPaused),
    parseResponseFunction = DatingProfile::parse,
    onSuccess = { onSuccess(it as DatingProfile) },
    onFailure = onFailure
)
