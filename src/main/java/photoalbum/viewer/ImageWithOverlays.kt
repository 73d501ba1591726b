/*
 * Displays a URL-loaded image filling its bounds and, if the shared overlay factory returns a
 * painter, draws that overlay over the image once it has loaded successfully.
 */
package photoalbum.viewer

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter

@Composable
fun ImageWithOverlay(
    modifier: Modifier = Modifier,
    imageUrl: String,
    contentScale: ContentScale = ContentScale.Fit
) {
    ImagePainterWithOverlay(modifier, rememberAsyncImagePainter(imageUrl), contentScale)
}

@Composable
fun ImagePainterWithOverlay(
    modifier: Modifier = Modifier,
    painter: AsyncImagePainter,
    contentScale: ContentScale = ContentScale.Fit
) {
    // A null factory result leaves only the fill modifier, and the caller's modifier is chained
    // after it.
    Image(painter, null, Modifier.fillMaxSize().then(PhotoViewerOverlay.overlayFactory()?.let {
        Modifier.drawWithContent {
            // The image is drawn first so the overlay sits above it, and any state other than
            // Success skips the overlay.
            drawContent()
            when (painter.state) {
                is AsyncImagePainter.State.Success -> PhotoViewerOverlay.drawer(this, painter, it)
                else -> Unit
            }
        }
    } ?: Modifier).then(modifier), contentScale = contentScale)
}
