/*
 * Renders a dating profile as one vertical column: a square header picture with the name, age and
 * subtitle laid over its bottom edge, then an optional description and a list of media images.
 * Every tap on the header or on a media image passes that image's URL to the single onImageClicked
 * callback, so the caller decides what happens next. An empty description or media list drops its
 * whole section, spacer included, so no stray gap is left.
 */
package app.dating.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.core.AppSpacing
import app.theme.AppTheme
import app.util.applyOptions
import app.util.withDensity
import coil.compose.AsyncImage
import coil.request.ImageRequest

@Composable
fun DatingProfileCoreView(
    modifier: Modifier = Modifier,
    datingProfile: DatingProfile,
    onImageClicked: (String) -> Unit,
) = Column(
    modifier = modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
) {
    ProfilePictureWithName(
        datingProfile = datingProfile,
        onImageClicked = onImageClicked,
    )

    // The spacer sits inside the check so an empty description adds no vertical gap under the
    // header.
    if (datingProfile.description.isNotEmpty()) {
        Spacer(Modifier.height(20.dp))
        Text(
            text = datingProfile.description,
            modifier = Modifier
                .padding(horizontal = AppSpacing.horizontalPadding)
                .fillMaxWidth(),
            style = AppTheme.typography.body,
        )
    }

    // The 40dp spacer and the padded column are only added when there is at least one media item.
    if (datingProfile.media.isNotEmpty()) {
        Spacer(Modifier.height(40.dp))
        Column(
            modifier = Modifier.padding(horizontal = AppSpacing.horizontalPadding),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each image takes the full width and its height comes from the item's own ratio, so
            // the slot has its final size before loading; for example 300dp wide at ratio 1.5
            // gives 200dp tall. Compose's aspectRatio requires a positive ratio. Fit shows the
            // whole image inside that slot.
            datingProfile.media.forEach { media ->
                AsyncImage(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(media.aspectRatio)
                        .clip(AppTheme.shapes.image)
                        .background(AppTheme.colors.imageBackground)
                        .clickable { onImageClicked(media.url) },
                    contentScale = ContentScale.Fit,
                    model = ImageRequest.Builder(LocalContext.current).data(media.url).applyOptions().build(),
                    contentDescription = null,
                )
            }
        }
    }
}

/**
 * The header is a square Box, full width at ratio 1, and the whole square is clickable with the
 * profile image URL.
 */
@Composable
private fun ProfilePictureWithName(
    datingProfile: DatingProfile,
    onImageClicked: (String) -> Unit,
) = Box(
    modifier = Modifier
        .fillMaxWidth()
        .aspectRatio(1f)
        .clickable { onImageClicked(datingProfile.imageUrl) },
) {
    // Crop fills the square and trims the overflow. Only this request passes a placeholder to
    // applyOptions; the media images do not.
    AsyncImage(
        modifier = Modifier.fillMaxSize(),
        model = ImageRequest.Builder(LocalContext.current)
            .data(datingProfile.imageUrl)
            .applyOptions(AppTheme.images.profilePlaceholder)
            .build(),
        contentScale = ContentScale.Crop,
        contentDescription = null,
    )
    // Darkens the bottom of the picture so the name on top of it stays readable
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp)
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color.Black.copy(alpha = 0f),
                        Color.Black.copy(alpha = 0.5f),
                    ),
                ),
            )
            .align(Alignment.BottomCenter),
    )
    // Box draws its children in order, so this text column is painted over the gradient, which is
    // in turn over the picture.
    Column(
        modifier = Modifier
            .align(Alignment.BottomStart)
            .padding(horizontal = AppSpacing.horizontalPadding, vertical = AppSpacing.verticalPadding),
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // Shadow takes its blur radius in pixels, so 10dp is converted once here and shared by
        // both text shadows.
        val tenDpInPixels = withDensity { 10.dp.toPx() }
        // Empty parts are dropped before joining: "Ana" and "29" give "Ana, 29", an empty age
        // gives "Ana", and both empty give an empty title.
        Text(
            text = listOf(datingProfile.name, datingProfile.age).filter { it.isNotEmpty() }
                .joinToString(", "),
            color = Color.White,
            style = AppTheme.typography.title.copy(
                shadow = Shadow(color = Color.Black.copy(alpha = 0.65f), blurRadius = tenDpInPixels),
            ),
        )
        // The subtitle is skipped when empty, so the name stays at the bottom of the picture.
        if (datingProfile.subtitle.isNotEmpty()) {
            Text(
                text = datingProfile.subtitle,
                color = Color.White,
                style = AppTheme.typography.body.copy(
                    shadow = Shadow(color = Color.Black.copy(alpha = 0.65f), blurRadius = tenDpInPixels),
                ),
            )
        }
    }
}
