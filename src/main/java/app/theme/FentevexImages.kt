package app.theme

import app.resources.IconIds

/**
 * Drawable resources the app renders (logo, placeholder, map marker, home pin),
 * read from here instead of hardcoded drawable ids.
 */
data class FentevexImages(
    /** App bar logo. */
    val appBarLogoRes: Int = IconIds.appBarLogo,
    /** Placeholder for missing or loading images. */
    val placeholderRes: Int = IconIds.placeholder,
    /** Map marker. */
    val mapMarkerRes: Int = IconIds.mapMarker,
    /** Home location pin. */
    val homePinRes: Int = IconIds.homePin,
) {
    // The names below are the ones screens read; each is one of the ids above.
    val placeholder: Int get() = placeholderRes
    val avatarPlaceholder: Int get() = placeholderRes
    val profilePlaceholder: Int get() = placeholderRes
}
