package dating2

import app.dating.profile.DatingProfile

/**
 * Posted on the EventBus when the user's own dating profile was saved, paused or resumed, with the
 * profile as the server returned it.
 */
class ProfileSavedEvent(val profile: DatingProfile)
