package app.ui.titlecard

import android.content.Context
import android.os.Build
import android.widget.FrameLayout

/**
 * A container that casts a shadow of its background's outline (the rounded card of
 * TitleSubtitleView). The shadow is drawn by the parent, so a parent that does not clip to its
 * padding shows it around the card.
 */
class ShadowView(context: Context) : FrameLayout(context) {

    /**
     * The shadow of the given colour, spread over radius around the card. The offsets and the
     * spread are not used: an outline shadow is centred on the card.
     */
    fun setShadow(color: Int, dx: Float, dy: Float, radius: Float, spread: Float) {
        elevation = radius
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            outlineAmbientShadowColor = color
            outlineSpotShadowColor = color
        }
    }
}
