/*
 * Compose image picker that shows each given image with a remove action, and shows an upload field
 * while more images are allowed. The list is owned by the caller: removals go back through
 * setImages, and adding is left to onAddClicked.
 */
package app.imagepicker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ImagePicker(
    modifier: Modifier = Modifier,
    images: List<ImagePickerImage>,
    setImages: (value: List<ImagePickerImage>) -> Unit,
    maxImages: Int?,
    onAddClicked: () -> Unit,
) {
    // Removal filters by equality, so every entry equal to the removed image goes at once; two
    // RemoteImagePickerImage values with the same url, title and size are dropped together.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Render images
        images.forEach { image ->
            ImagePickerImageComposables.renderImageField(
                image = image,
                onRemove = {
                    setImages(images.filter { it != image })
                },
            )
        }

        // Render the upload field if we can still add image(s)
        if (maxImages == null || images.size < maxImages) {
            // A null maxImages means no limit. With maxImages 3, the field shows for 0 to 2 images
            // and hides at 3.
            ImagePickerUploadComposables.renderUploadField(
                onAddClicked = onAddClicked,
            )
        }
    }
}

@Composable
fun SingleImagePicker(
    modifier: Modifier = Modifier,
    image: ImagePickerImage?,
    setImage: (image: ImagePickerImage?) -> Unit,
    onAddClicked: () -> Unit,
) {
    // A null image becomes an empty list. Removing the single image yields an empty list, and
    // firstOrNull turns it back into null. maxImages 1 hides the upload field once an image is
    // set.
    ImagePicker(
        modifier = modifier,
        images = listOfNotNull(image),
        setImages = { setImage(it.firstOrNull()) },
        maxImages = 1,
        onAddClicked = onAddClicked,
    )
}
