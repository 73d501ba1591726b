package membercard2

/** Sent on the EventBus when the user's member cards changed (e.g. a card was added); the cards list reloads. */
class CardUpdateEvent
