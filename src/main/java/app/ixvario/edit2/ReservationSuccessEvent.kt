package app.ixvario.edit2

/** Sent when a room reservation is made: the reservation screen then clears its choices. */
class ReservationSuccessEvent
