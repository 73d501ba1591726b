package dating.tabs

/**
 * Posted on the EventBus to make the dating tabs screen show its Matches tab.
 */
class GoToMatchesEvent
