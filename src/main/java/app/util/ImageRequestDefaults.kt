package app.util

import androidx.annotation.DrawableRes
import coil.request.ImageRequest

/** The app's image request options with no placeholder. */
fun ImageRequest.Builder.withDefaults(): ImageRequest.Builder = applyOptions()

/** The app's image request options with the given placeholder. */
fun ImageRequest.Builder.withPlaceholder(@DrawableRes res: Int): ImageRequest.Builder = applyOptions(res)
