package common

import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import java.util.concurrent.TimeUnit

/**
 * Confetti effects (konfetti parties) shown on celebrations, e.g. after congratulating a member.
 */
object ConfettiPresets {
    private val colors = listOf(0xfce18a, 0xff726d, 0xf4306d, 0xb48def)

    /** One burst from the upper middle of the screen, spreading in all directions. */
    fun burst(): List<Party> = listOf(
        Party(
            speed = 0f,
            maxSpeed = 30f,
            damping = 0.9f,
            spread = 360,
            colors = colors,
            position = Position.Relative(0.5, 0.3),
            emitter = Emitter(duration = 100, TimeUnit.MILLISECONDS).max(100),
        )
    )

    /** Confetti falling from the whole top edge for a few seconds. */
    fun shower(): List<Party> = listOf(
        Party(
            speed = 0f,
            maxSpeed = 15f,
            damping = 0.9f,
            angle = 90,
            spread = 45,
            colors = colors,
            position = Position.Relative(0.0, 0.0).between(Position.Relative(1.0, 0.0)),
            emitter = Emitter(duration = 3, TimeUnit.SECONDS).perSecond(30),
        )
    )
}
