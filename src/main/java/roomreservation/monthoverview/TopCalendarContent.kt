package roomreservation.monthoverview

import gb.q_2
import o0.k_2
import o0.n_2

// Content slot of the top calendar: renders the screen view's inner content
// for the given slot content, skipping when nothing changed.
internal class TopCalendarContent(
    private val screenView: RoomReservationMonthOverviewScreenView,
) : q_2 {
    fun invoke(it: q_2, composer: k_2, changed: Int) {
        var dirty = changed
        // If bits 0xe of changed are zero, no state for it was passed, so 4 or 2 is filled in from
        // composer.n(it).
        if ((dirty and 0xe) == 0) {
            dirty = dirty or if (composer.n(it)) 4 else 2
        }
        if ((dirty and 0x5b) == 18 && composer.w()) {
            composer.D()
        } else {
            if (n_2.G()) {
                n_2.S(
                    580290520, dirty, -1,
                    "nl.fentevex.base.screens.roomreservation.monthoverview.RoomReservationMonthOverviewScreenView.TopCalendar.<anonymous>.<anonymous> (RoomReservationMonthOverviewScreenView.kt:163)"
                )
            }
            // Only the bits for it (0xe) are forwarded, with 0x40 added.
            screenView.InnerContent(it, composer, dirty and 0xe or 0x40)
            if (n_2.G()) {
                n_2.R()
            }
        }
    }

    /**
     * These casts throw if content is not q_2, composer not k_2, or changed not a Number.
     */
    override fun f(content: Any?, composer: Any?, changed: Any?): Any {
        invoke(content as q_2, composer as k_2, (changed as Number).toInt())
        return Unit
    }
}
