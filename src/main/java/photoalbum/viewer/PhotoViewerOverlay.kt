/*
 * Holds two shared hooks: a composable factory that may supply an overlay painter, and a drawer
 * that paints that overlay over a loaded image.
 */
package photoalbum.viewer

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import app.util.sizeToFit
import coil.compose.AsyncImagePainter

object PhotoViewerOverlay {

    // Draws the overlay centered over the image, scaled to fit inside the fitted image size
    var drawer: (DrawScope, AsyncImagePainter, Painter) -> Unit = { drawScope, imagePainter, overlayPainter ->
        val canvasSize = drawScope.size
        val containerSize = sizeToFit(imagePainter.intrinsicSize, canvasSize.width, canvasSize.height)
        val overlaySize = sizeToFit(overlayPainter.intrinsicSize, containerSize.width, containerSize.height)
        val dx = (canvasSize.width - overlaySize.width) / 2f
        val dy = (canvasSize.height - overlaySize.height) / 2f
        drawScope.drawContext.transform.translate(dx, dy)
        overlayPainter.run { drawScope.draw(overlaySize) }
        drawScope.drawContext.transform.translate(-dx, -dy)
    }
        /**
         * The private setter stops outside code from replacing the drawer, and translating back
         * afterwards restores the draw transform.
         */
        private set

    /**
     * The default returns null, so ImagePainterWithOverlay shows images without an overlay.
     */
    var overlayFactory: @Composable () -> Painter? = { null }
        private set
}
