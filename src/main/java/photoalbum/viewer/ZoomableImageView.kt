package photoalbum.viewer

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.LifecycleOwner
import app.compose.LoaderOverlay
import app.imagezoom.ImageZoomScreenView
import app.util.ZoomState
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import androidx.compose.foundation.layout.navigationBarsPadding

class ZoomableImageView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    zoomStartPosition: Int
): ImageZoomScreenView(context, lifecycleOwner, zoomStartPosition) {

    @Composable
    override fun ImageZoomView(
        imageUrl: String,
        zoomAndPanState: ZoomState
    ) {
        val painter = rememberAsyncImagePainter(imageUrl)
        // Reading painter.state recomposes this on each load change. A loader shows while loading.
        // The zoom state gets the content size only after success, so it uses the loaded image's
        // intrinsic size, for the visible page only. Error and empty states do nothing.
        when (painter.state) {
            is AsyncImagePainter.State.Loading -> LoaderOverlay(Color.Transparent)
            is AsyncImagePainter.State.Success -> if (imageUrls.getOrNull(currentPage) == imageUrl) zoomAndPanState.contentSize = painter.intrinsicSize
            else -> Unit
        }
        Box(
            modifier = Modifier.fillMaxSize().navigationBarsPadding(),
            contentAlignment = Alignment.Center
        ) {
            // The same painter is passed on, so the overlay follows this load state.
            ImagePainterWithOverlay(painter = painter)
        }
    }
}
