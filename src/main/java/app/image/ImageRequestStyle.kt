package app.image

import android.graphics.drawable.ColorDrawable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import coil.request.ImageRequest

/** Crossfade, with the given colour shown until the image has loaded. */
fun ImageRequest.Builder.applyStyle(placeholder: Color? = null): ImageRequest.Builder = apply {
    crossfade(true)
    placeholder?.let { placeholder(ColorDrawable(it.toArgb())) }
}
