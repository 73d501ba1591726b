package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.ui.graphics.Color

/**
 * Color palette of the app. Each on-* color is the content color drawn on the
 * matching fill; see [contentColorFor].
 */
data class FentevexColors(
    // Brand
    val primary: Color = Color(0xFF04575D),

    /** Text/icons on [primary] fills. */
    val onPrimary: Color = Color.White,

    /** [onPrimary]'s default color at 10% alpha. */
    val primaryWhiteOverlay: Color = Color.White.copy(alpha = 0.1f),

    val secondary: Color = Color(0xFF4BC17A),

    /** Text/icons on [secondary] fills. */
    val onSecondary: Color = Color.White,

    // Surfaces
    val background: Color = Color(0xFFF8F8F8),
    val onBackground: Color = Color(0xFF171717),
    val surface: Color = Color.White,

    /** Defaults to [onBackground]. */
    val onSurface: Color = onBackground,

    // Loading indicator color.
    val progress: Color = secondary,

    // Links
    val link: Color = secondary,

    // Text
    val text: Color = onBackground,

    val subtitle: Color = text.copy(alpha = 0.7f),

    // Buttons & inputs
    val button: Color = secondary,
    val onButton: Color = onSecondary,
    val buttonDisabled: Color = text.copy(alpha = 0.12f),
    val onButtonDisabled: Color = text.copy(alpha = 0.25f),

    val emptyText: Color = text.copy(alpha = 0.7f),

    /** Input placeholder / hint. */
    val inputHint: Color = text.copy(alpha = 0.6f),

    val inputBackground: Color = surface,
    val inputDisabledBackground: Color = Color(0xFFE6E6E6),

    // Structural
    val divider: Color = Color(0xFFB4B4B4).copy(alpha = 0.3f),
    val imagePlaceholderBackground: Color = Color(0xFFBBBBBB),

    val likeActive: Color = Color(0xFFBF391B),

    /** Destructive fill; pair with [onDestructive]. */
    val destructive: Color = Color(0xFFC14B4B),

    /** Text/icons on [destructive] fills. */
    val onDestructive: Color = Color.White,

    /** Approve action fill; pair with [onApprove]. */
    val approve: Color = Color(0xFF4BC17A),

    /** Text/icons on [approve] fills. */
    val onApprove: Color = Color.White,

    /** Whether the status bar icons are drawn dark. */
    val statusBarIconsDark: Boolean = false,
) {
    // Both pairs of arguments get the same colors: the fill and its content color from
    // contentColorFor. A fill that matches none of the listed colors gets the fallback content
    // color.
    @Composable
    fun buttonColorsFor(background: Color): ButtonColors = ButtonDefaults.buttonColors(
        background,
        contentColorFor(background),
        background,
        contentColorFor(background)
    )

    // The first match wins. With the defaults, secondary, button and approve are all 0xFF4BC17A,
    // so that fill always yields onSecondary. onButton or onApprove only take effect once button
    // or approve differ from secondary and every earlier entry. Any other value, including the
    // translucent variants, falls to Color.Unspecified.
    fun contentColorFor(backgroundColor: Color): Color {
        return when {
            backgroundColor == primary -> onPrimary
            backgroundColor == secondary -> onSecondary
            backgroundColor == background -> onBackground
            backgroundColor == surface -> onSurface
            backgroundColor == button -> onButton
            backgroundColor == destructive -> onDestructive
            backgroundColor == approve -> onApprove
            else -> Color.Unspecified
        }
    }

    // The names below are the ones screens read; each is one of the colors above, so a theme
    // changes them by changing the colors they come from.

    // Text
    val textPrimary: Color get() = text
    val primaryText: Color get() = text
    val textBody: Color get() = text
    val content: Color get() = text
    val textOnSurfaceColor: Color get() = onSurface
    val textSecondary: Color get() = subtitle
    val secondaryText: Color get() = subtitle
    val subtitleText: Color get() = subtitle
    val sectionTitle: Color get() = subtitle
    val onSurfaceVariant: Color get() = subtitle
    val linkText: Color get() = link

    /** Text on [backgroundDark] fills. */
    val textLight: Color get() = onPrimary

    /** Text on images and dark overlays. */
    val onOverlay: Color get() = Color.White

    // Icons
    val iconTint: Color get() = primary
    val icon: Color get() = onBackground
    val iconSecondary: Color get() = subtitle

    // Accent (highlighted actions and selections)
    val accent: Color get() = secondary
    val onAccent: Color get() = onSecondary

    // Bars
    val appBarBackground: Color get() = primary
    val topBarBackground: Color get() = primary
    val topBar: Color get() = primary
    val topBarContent: Color get() = onPrimary
    val onTopBar: Color get() = onPrimary
    val headerBackground: Color get() = primary
    val statusBar: Color get() = primary

    /** Whether the bars are light, so the status bar icons on them are drawn dark. */
    val isLight: Boolean get() = statusBarIconsDark
    val isDark: Boolean get() = !statusBarIconsDark

    // Surfaces
    val backgroundDark: Color get() = primary
    val card: Color get() = surface
    val cellBackground: Color get() = surface
    val cellContent: Color get() = onSurface
    val imageBackground: Color get() = imagePlaceholderBackground
    val imagePlaceholder: Color get() = imagePlaceholderBackground
    val placeholder: Color get() = imagePlaceholderBackground
    val border: Color get() = divider
    val borderColor: Color get() = divider
    val shadow: Color get() = Color.Black

    // States
    val loader: Color get() = progress
    val progressIndicator: Color get() = progress
    val disabled: Color get() = buttonDisabled
    val error: Color get() = destructive
    val errorText: Color get() = destructive
    val errorAction: Color get() = destructive
    val negative: Color get() = destructive
    val onNegative: Color get() = onDestructive
    val positive: Color get() = approve
    val onPositive: Color get() = onApprove

    // Notification badge: a light ring around a filled circle.
    val badgeOutline: Color get() = surface
    val badgeBackground: Color get() = likeActive
    val badgeContent: Color get() = Color.White

    @Composable
    fun buttonColors(background: Color): ButtonColors = buttonColorsFor(background)

    // This replaces the data-class toString so the colors are listed in declaration order. A new
    // property must be added here by hand, or it will be missing from the output.
    override fun toString(): String {
        return "FentevexColors(primary=" + primary + ", onPrimary=" + onPrimary +
            ", primaryWhiteOverlay=" + primaryWhiteOverlay + ", secondary=" + secondary +
            ", onSecondary=" + onSecondary + ", background=" + background +
            ", onBackground=" + onBackground + ", surface=" + surface +
            ", onSurface=" + onSurface + ", progress=" + progress +
            ", link=" + link + ", text=" + text + ", subtitle=" + subtitle +
            ", button=" + button + ", onButton=" + onButton +
            ", buttonDisabled=" + buttonDisabled + ", onButtonDisabled=" + onButtonDisabled +
            ", emptyText=" + emptyText + ", inputHint=" + inputHint +
            ", inputBackground=" + inputBackground +
            ", inputDisabledBackground=" + inputDisabledBackground + ", divider=" + divider +
            ", imagePlaceholderBackground=" + imagePlaceholderBackground +
            ", likeActive=" + likeActive + ", destructive=" + destructive +
            ", onDestructive=" + onDestructive + ", approve=" + approve +
            ", onApprove=" + onApprove + ", statusBarIconsDark=" + statusBarIconsDark + ")"
    }
}
