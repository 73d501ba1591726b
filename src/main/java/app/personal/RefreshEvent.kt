package app.personal

/** Sent on the EventBus when profile data changed (e.g. a member was followed); profile screens reload. */
class RefreshEvent
