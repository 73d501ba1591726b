package app.events

import app.content.MemberProfile

/** Sent on the EventBus with the outcome of a change to a member; a successful one makes screens showing that member reload. */
class UserResultEvent(val result: Result) {
    class Result(val isSuccessful: Boolean, val user: MemberProfile)
}
