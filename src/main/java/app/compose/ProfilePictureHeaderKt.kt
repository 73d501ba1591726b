/*
 * Draws a full-width header on the surface color with a centered, tappable profile picture in a
 * shadowed, translucent rounded frame. The picture loads asynchronously from `data` through Coil,
 * with the theme's placeholder options applied, and is cropped into a 92dp square. The one
 * `enabled` flag controls both whether the frame takes taps and whether the edit badge shows, so
 * the visual cue always matches the behaviour. The two rounded shapes are file-level values used
 * by the frame background and the image clip.
 */
package app.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import app.core.AppSpacing
import app.resources.IconIds
import app.theme.AppTheme
import app.util.drawColoredShadow
import app.util.applyOptions
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * Profile picture header section
 */
@Composable
fun ZMProfilePictureHeader(
    modifier: Modifier = Modifier,
    data: Any?,
    enabled: Boolean = true,
    onChangeImageClicked: () -> Unit
) {
    // The outer box only supplies the surface background, the screen's side padding and the uneven
    // vertical spacing (5dp above, 25dp below), and centers the frame horizontally.
    Box(
        modifier
            .fillMaxWidth()
            .background(AppTheme.colors.surface)
            .padding(horizontal = AppSpacing.screenHorizontal)
            .padding(top = 5.dp, bottom = 25.dp),
        contentAlignment = Alignment.Center
    ) {
        // The frame has no size of its own: it wraps the image, so 92dp plus 13dp padding on each
        // side gives a 118dp square. Shadow and background come before the 7dp clip, and the
        // clickable comes after it, so the press ripple stays inside the rounded corners.
        Box(
            Modifier
                .drawColoredShadow(offsetY = 2.dp)
                .background(Color.Black.copy(alpha = .14f), imageShape)
                .clip(RoundedCornerShape(7.dp))
                .clickable(
                    enabled = enabled,
                    onClick = onChangeImageClicked
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // `data` may be null and goes straight into the Coil request. The null content
            // description leaves the image out of accessibility reading.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(data)
                    .applyOptions(AppTheme.images.placeholder)
                    .build(),
                modifier = Modifier
                    .padding(13.dp)
                    .size(92.dp)
                    .clip(imageShape2),
                contentScale = ContentScale.Crop,
                contentDescription = null
            )
            // Uses the same flag as the clickable, so a disabled header shows no edit hint.
            if (enabled) {
                // Sits in the frame's bottom-end corner, inset 5dp. Clipping to 50 percent corners
                // before the black background makes a 28dp black disc behind the accent-tinted
                // icon.
                Image(
                    painter = painterResource(IconIds.editPhoto),
                    modifier =
                    Modifier
                        .align(Alignment.BottomEnd)
                        .padding(5.dp)
                        .size(28.dp)
                        .clip(RoundedCornerShape(50))
                        .background(Color.Black),
                    colorFilter = ColorFilter.tint(AppTheme.colors.accent),
                    contentDescription = null
                )
            }
        }
    }
}

/**
 * Shape of the frame's translucent black background.
 */
private val imageShape = RoundedCornerShape(5.dp)
/**
 * Tighter corner radius used to clip the loaded image itself.
 */
private val imageShape2 = RoundedCornerShape(3.dp)
