package roomreservation.monthoverview

import app.booking.RoomBooking

// Default callback that ignores its argument.
internal object NoOpConsumer : Function1<RoomBooking, Unit> {
    /**
     * The booking is never read; every call returns without effect.
     */
    override fun invoke(it: RoomBooking) {}
}
