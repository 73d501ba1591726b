package app.push

/** Sent on the EventBus once a push has been sent from PushItemCreateScreen. */
class SubmitDoneEvent
