/*
 * Adds option helpers to Coil's ImageRequest.Builder, each returning the same builder for
 * chaining.
 */
package app.util

import androidx.annotation.DrawableRes
import coil.request.ImageRequest
import coil.size.Scale

fun ImageRequest.Builder.applyOptions(
    @DrawableRes
    res: Int = 0,
    enableCrossfade: Boolean = false,
    crossfadeMillis: Int = 200,
    contentScale: Scale? = Scale.FILL,
) = apply {
    // A res of 0 means no drawable, so placeholder, error and fallback stay unset.
    if (res != 0) applyInsets(res)

    if (enableCrossfade && crossfadeMillis > 0) {
        crossfade(crossfadeMillis)
    }
    if (contentScale != null) {
        scale(contentScale)
    }
}

fun ImageRequest.Builder.applyInsets(res: Int) = apply {
    placeholder(res)
    error(res)
    fallback(res)
}
