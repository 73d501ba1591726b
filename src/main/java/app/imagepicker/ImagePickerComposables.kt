/*
 * Compose renderers for an image picker's rows. The image row loads a local file or a remote URL
 * into a cropped thumbnail, shows the optional name and formatted size, and has a remove button.
 * The add tile reuses UploadPhotoField with no photo. Callers pass in the remove and add actions,
 * and neither renderer keeps state.
 */
package app.imagepicker

import android.text.format.Formatter
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.R
import app.compose.UploadPhotoField
import app.theme.AppTheme
import app.util.applyOptions
import app.util.clickableRipple
import app.util.coloredShadow
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * One picked image: thumbnail, name, size and a remove button (same look as [UploadPhotoField]).
 */
object ImagePickerImageComposables {

    @Composable
    fun renderImageField(image: ImagePickerImage, onRemove: () -> Unit) {
        // The sealed interface makes this when exhaustive: a local image gives Coil its File and a
        // remote one gives its URL.
        val model: Any = when (image) {
            is LocalImagePickerImage -> image.file
            is RemoteImagePickerImage -> image.url
        }
        // The clip comes after coloredShadow, so it rounds the background and content but does not
        // cut off the shadow.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .coloredShadow(
                    color = Color.Black,
                    alpha = 0.07f,
                    borderRadius = AppTheme.shapes.cardCornerRadius,
                    offsetY = 2.dp,
                    shadowRadius = 4.dp
                )
                .clip(AppTheme.shapes.medium)
                .background(Color.White)
                .padding(start = 10.dp, top = 10.dp, end = 12.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Padding comes before size, so the thumbnail takes 86dp (60dp of image plus 13dp on
            // each side). The theme's placeholder goes to applyOptions for the loading state.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(model)
                    .applyOptions(AppTheme.images.placeholder)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .padding(13.dp)
                    .size(60.dp)
                    .clip(RoundedCornerShape(3.dp)),
                contentScale = ContentScale.Crop
            )
            Spacer(modifier = Modifier.width(15.dp))
            // weight(1f) gives the text column whatever width is left after the thumbnail, the
            // spacer and the 48dp button, so a long name cannot push the button out of the row.
            Column(modifier = Modifier.weight(1f)) {
                image.title?.let {
                    Text(text = it, style = AppTheme.typography.bodyMedium)
                }
                // Each line is skipped when its value is null. A LocalImagePickerImage always has
                // both values, because it reads them from its File. Formatter turns the byte count
                // into short unit text for the device's locale.
                image.fileSize?.let {
                    Spacer(modifier = Modifier.height(5.dp))
                    Text(
                        text = Formatter.formatFileSize(LocalContext.current, it),
                        style = AppTheme.typography.caption,
                    )
                }
            }
            // A 48dp size minus 12dp of padding on each side leaves 24dp for the icon. The
            // unbounded ripple has a 24dp radius, so it spreads past the icon. The tint follows
            // the current content colour.
            Image(
                painter = painterResource(id = R.drawable.ic_round_delete),
                contentDescription = null,
                modifier = Modifier.size(48.dp).padding(12.dp).clickableRipple(
                    bounded = false,
                    radius = 24.dp,
                    onClick = { onRemove() }
                ),
                colorFilter = ColorFilter.tint(LocalContentColor.current)
            )
        }
    }
}

/**
 * The "add photo" tile of an [ImagePicker].
 */
object ImagePickerUploadComposables {

    @Composable
    fun renderUploadField(onAddClicked: () -> Unit) {
        // The tile gets no photo and an empty delete action, so onAddClicked is the only action it
        // forwards.
        UploadPhotoField(photoFile = null, onAddClicked = onAddClicked, onDeleteClicked = {})
    }
}
