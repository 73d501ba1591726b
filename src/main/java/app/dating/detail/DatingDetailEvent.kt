package app.dating.detail

/**
 * Posted on the EventBus when the user's matches changed (a new match, a deleted match), so the
 * matches list reloads.
 */
class DatingDetailEvent
