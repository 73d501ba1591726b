/*
 * Hides the confetti layer by clearing showConfetti once the last particle system ends; an ending
 * while other systems are still active changes nothing.
 */
package app.member.info

import nl.dionsegijn.konfetti.compose.OnParticleSystemUpdateListener
import nl.dionsegijn.konfetti.core.PartySystem

internal class ConfettiFinishedListener(
    private val member: MemberDetailScreenView,
) : OnParticleSystemUpdateListener {
    override fun onParticleSystemEnded(system: PartySystem, activeSystems: Int) {
        if (activeSystems == 0) {
            member.showConfetti = false
        }
    }
}
