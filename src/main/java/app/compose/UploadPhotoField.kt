/*
 * Renders a white, shadowed card whose content depends on whether a photo file is present. With no
 * file, the whole card is a tappable add prompt that dismisses the soft keyboard before calling
 * the add callback. With a file, it shows a cropped thumbnail loaded through Coil, the file's name
 * and formatted size, and a delete icon. The composable keeps no state: the caller owns the file
 * and must pass a new value (a file after adding, null after deleting) for the card to switch.
 */
package app.compose

import android.text.format.Formatter
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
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
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.theme.AppTheme
import app.util.clickableRipple
import app.util.coloredShadow
import app.util.applyOptions
import coil.compose.AsyncImage
import coil.request.ImageRequest
import java.io.File

@Composable
fun UploadPhotoField(
    photoFile: File?,
    onAddClicked: () -> Unit,
    onDeleteClicked: () -> Unit
) {
    // Read once per composition; it can be null when no keyboard controller is available, which is
    // why the click handler uses a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    when ( photoFile) {
        null -> {
            Row (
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
                    .clickable {
                        // The keyboard is hidden before the caller's add action runs, and the safe
                        // call skips this step when there is no controller.
                        keyboardController?.hide()
                        onAddClicked()
                    }
                    .padding(vertical = 30.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_round_add),
                    contentDescription = null,
                    tint = AppTheme.colors.primary,
                )

                Spacer(modifier = Modifier.width(10.dp))

                Text(
                    text = stringResource(id = R.string.txt_event_add_photo),
                    color = AppTheme.colors.primary,
                    style = AppTheme.typography.regular,
                )
            }
        }
        else -> {
            // Uses the same shadow, clip and background as the empty state so both states look
            // alike. There is no click handler on the card here, so only the delete icon reacts to
            // taps.
            Row (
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
                    .background(Color.White),
                horizontalArrangement = Arrangement.Center,
            ) {
                Row(
                    modifier = Modifier.padding(
                        start = 10.dp,
                        top = 10.dp,
                        end = 12.dp,
                        bottom = 10.dp
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The request is built from the File itself and passed through applyOptions
                    // with the theme placeholder. The padding comes before size, so it sits
                    // outside the 60dp image, which takes 86dp in total. The 3dp clip rounds only
                    // the image's corners.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(photoFile)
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
                    // The weight gives the text column all the width the thumbnail and icon leave
                    // free, which pushes the delete icon to the end of the row.
                    Column(
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(
                            text = photoFile.name,
                            style = AppTheme.typography.bodyMedium,
                        )

                        Spacer(modifier = Modifier.height(5.dp))

                        // File.length() returns 0 for a file that does not exist, so a missing
                        // file shows a zero size rather than failing. The formatter turns the byte
                        // count into a short localized size string.
                        Text(
                            text = Formatter.formatFileSize(
                                LocalContext.current,
                                photoFile.length()
                            ),
                            style = AppTheme.typography.caption,
                        )
                    }
                    // size(48) followed by padding(12) leaves a 24dp drawing area inside a 48dp
                    // box. The click handler comes after the padding, so it covers the inner 24dp
                    // area, while the unbounded 24dp-radius ripple spreads across the full box.
                    // The tint follows the current content color.
                    Image(
                        painter = painterResource(id = R.drawable.ic_round_delete),
                        contentDescription = null,
                        modifier = Modifier.size(48.dp).padding(12.dp).clickableRipple(
                            bounded = false,
                            radius = 24.dp,
                            onClick = { onDeleteClicked() }
                        ),
                        colorFilter = ColorFilter.tint(LocalContentColor.current)
                    )
                }
            }
        }
    }
}
