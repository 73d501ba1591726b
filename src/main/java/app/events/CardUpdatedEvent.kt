package app.events

import membercard.MemberCard

/** Sent on the EventBus when a member card was refreshed from the server; lists showing it replace it. */
class CardUpdatedEvent(val card: MemberCard)
