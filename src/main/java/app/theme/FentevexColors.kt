package app.theme

import androidx.compose.runtime.Composable
import g1.p1_2
import g1.r1_2
import j0.h_2
import j0.i_2

/**
 * Color palette of the app. Each on-* color is the content color drawn on the
 * matching fill; see [contentColorFor].
 */
data class FentevexColors(
    // Brand
    val primary: Long = r1_2.c(0xFF04575D),

    /** Text/icons on [primary] fills. */
    val onPrimary: Long = p1_2.b.g(),

    /** [onPrimary]'s default color at 10% alpha. */
    val primaryWhiteOverlay: Long = p1_2.p(p1_2.b.g(), 0.1f, 0.0f, 0.0f, 0.0f, 14, null),

    val secondary: Long = r1_2.c(0xFF4BC17A),

    /** Text/icons on [secondary] fills. */
    val onSecondary: Long = p1_2.b.g(),

    // Surfaces
    val background: Long = r1_2.c(0xFFF8F8F8),
    val onBackground: Long = r1_2.c(0xFF171717),
    val surface: Long = p1_2.b.g(),

    /** Defaults to [onBackground]. */
    val onSurface: Long = onBackground,

    // Loading indicator color.
    val progress: Long = secondary,

    // Links
    val link: Long = secondary,

    // Text
    val text: Long = onBackground,

    val subtitle: Long = p1_2.p(text, 0.7f, 0.0f, 0.0f, 0.0f, 14, null),

    // Buttons & inputs
    val button: Long = secondary,
    val onButton: Long = onSecondary,
    val buttonDisabled: Long = p1_2.p(text, 0.12f, 0.0f, 0.0f, 0.0f, 14, null),
    val onButtonDisabled: Long = p1_2.p(text, 0.25f, 0.0f, 0.0f, 0.0f, 14, null),

    val emptyText: Long = p1_2.p(text, 0.7f, 0.0f, 0.0f, 0.0f, 14, null),

    /** Input placeholder / hint. */
    val inputHint: Long = p1_2.p(text, 0.6f, 0.0f, 0.0f, 0.0f, 14, null),

    val inputBackground: Long = surface,
    val inputDisabledBackground: Long = r1_2.c(0xFFE6E6E6),

    // Structural
    val divider: Long = p1_2.p(r1_2.c(0xFFB4B4B4), 0.3f, 0.0f, 0.0f, 0.0f, 14, null),
    val imagePlaceholderBackground: Long = r1_2.c(0xFFBBBBBB),

    val likeActive: Long = r1_2.c(0xFFBF391B),

    /** Destructive fill; pair with [onDestructive]. */
    val destructive: Long = r1_2.c(0xFFC14B4B),

    /** Text/icons on [destructive] fills. */
    val onDestructive: Long = p1_2.b.g(),

    /** Approve action fill; pair with [onApprove]. */
    val approve: Long = r1_2.c(0xFF4BC17A),

    /** Text/icons on [approve] fills. */
    val onApprove: Long = p1_2.b.g(),

    /** Whether the status bar icons are drawn dark. */
    val statusBarIconsDark: Boolean = false,
) {
    // Both pairs of arguments get the same colors: the fill and its content color from
    // contentColorFor. A fill that matches none of the listed colors gets the fallback content
    // color.
    @Composable
    fun buttonColorsFor(background: Long): h_2 = i_2.a.a(
        background,
        contentColorFor(background),
        background,
        contentColorFor(background)
    )

    // The first match wins. With the defaults, secondary, button and approve are all 0xFF4BC17A,
    // so that fill always yields onSecondary. onButton or onApprove only take effect once button
    // or approve differ from secondary and every earlier entry. Any other value, including the
    // translucent variants, falls to p1_2.b.f().
    fun contentColorFor(backgroundColor: Long): Long {
        return when {
            p1_2.r(backgroundColor, primary) -> onPrimary
            p1_2.r(backgroundColor, secondary) -> onSecondary
            p1_2.r(backgroundColor, background) -> onBackground
            p1_2.r(backgroundColor, surface) -> onSurface
            p1_2.r(backgroundColor, button) -> onButton
            p1_2.r(backgroundColor, destructive) -> onDestructive
            p1_2.r(backgroundColor, approve) -> onApprove
            else -> p1_2.b.f()
        }
    }

    // This replaces the data-class toString so each color is formatted by p1_2.y instead of
    // printing as a raw Long. A new property must be added here by hand, or it will be missing
    // from the output.
    override fun toString(): String {
        return "FentevexColors(primary=" + p1_2.y(primary) + ", onPrimary=" + p1_2.y(onPrimary) +
            ", primaryWhiteOverlay=" + p1_2.y(primaryWhiteOverlay) + ", secondary=" + p1_2.y(secondary) +
            ", onSecondary=" + p1_2.y(onSecondary) + ", background=" + p1_2.y(background) +
            ", onBackground=" + p1_2.y(onBackground) + ", surface=" + p1_2.y(surface) +
            ", onSurface=" + p1_2.y(onSurface) + ", progress=" + p1_2.y(progress) +
            ", link=" + p1_2.y(link) + ", text=" + p1_2.y(text) + ", subtitle=" + p1_2.y(subtitle) +
            ", button=" + p1_2.y(button) + ", onButton=" + p1_2.y(onButton) +
            ", buttonDisabled=" + p1_2.y(buttonDisabled) + ", onButtonDisabled=" + p1_2.y(onButtonDisabled) +
            ", emptyText=" + p1_2.y(emptyText) + ", inputHint=" + p1_2.y(inputHint) +
            ", inputBackground=" + p1_2.y(inputBackground) +
            ", inputDisabledBackground=" + p1_2.y(inputDisabledBackground) + ", divider=" + p1_2.y(divider) +
            ", imagePlaceholderBackground=" + p1_2.y(imagePlaceholderBackground) +
            ", likeActive=" + p1_2.y(likeActive) + ", destructive=" + p1_2.y(destructive) +
            ", onDestructive=" + p1_2.y(onDestructive) + ", approve=" + p1_2.y(approve) +
            ", onApprove=" + p1_2.y(onApprove) + ", statusBarIconsDark=" + statusBarIconsDark + ")"
    }
}
