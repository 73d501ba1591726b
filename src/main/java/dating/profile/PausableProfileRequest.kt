package dating.profile

import app.banner.ServerRequest
import app.util.android.jsonObjectOf
import dh.c0_2
import app.dating.profile.DatingProfile

/**
 * Request for pausing/unpausing a dating profile.
 */
class PausableProfileRequest(
    isPaused: Boolean,
    onSuccess: (DatingProfile) -> Unit,
    onFailure: (c0_2?, Exception?) -> Unit
) : ServerRequest<DatingProfile>(
    path = "dating/profiles/me",
    method = { k(it) },
    body = jsonObjectOf("isPaused" to isPaused),
    parseResponseFunction = DatingProfile::fromJSON,
    onSuccess = onSuccess,
    onFailure = onFailure
)
