/*
 * Viewer screen that lazily creates one zoomable view, opened at the start URL's index in the
 * list, and returns it as its image viewer.
 */
package photoalbum.viewer

import app.imagezoom.ImageViewerScreen

class PhotoAlbumViewer(
    imageUrls: List<String>,
    imageUrlToStartOn: String,
    showShareButton: Boolean
): ImageViewerScreen(imageUrls, imageUrlToStartOn, false, showShareButton) {

    private val lazyZoomView by lazy { ZoomableImageView(context, this, imageUrls.indexOf(imageUrlToStartOn)) }

    override val imageViewer get() = lazyZoomView
}
