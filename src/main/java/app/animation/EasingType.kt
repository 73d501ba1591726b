package app.animation

/** Easing curves for [EasingInterpolator]; only the ones the app uses. */
enum class EasingType {
    /** Circular ease-in: 1 - sqrt(1 - t²). */
    CIRC_IN
}
