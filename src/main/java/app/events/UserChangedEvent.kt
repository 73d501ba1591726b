package app.events

import app.content.MemberProfile

/** Sent on the EventBus when a member's profile was changed; screens showing it reload. */
class UserChangedEvent(val user: MemberProfile)
