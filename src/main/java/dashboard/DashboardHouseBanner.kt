/*
 * Renders the dashboard house banner from a HouseBannerViewModel. While the view model exposes a
 * thumbnail, a header and a wide image fade and expand in, and they shrink and fade out when it
 * becomes null. Both the header action and the image pass the same thumbnail to onThumbnailClick,
 * so the view model handles every click.
 */
package dashboard

import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.expandVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.config.DashboardStructureItem
import app.content.Thumbnail
import app.core.AppSpacing
import app.image.applyStyle
import app.resources.Strings
import app.theme.AppTheme
import coil.compose.AsyncImage
import coil.request.ImageRequest
import dashboard.views.HouseSectionHeader

/**
 * Displays the dashboard house banner section.
 *
 * Shows a section header and a tappable banner image; both report clicks to the view model.
 * The content is animated in visibility while the view model holds a thumbnail.
 *
 * The [dashboardStructureItem] is handed to the section header.
 */
@Composable
fun DashboardHouseBannerSection(viewModel: HouseBannerViewModel, dashboardStructureItem: DashboardStructureItem) {

    // Visibility follows only whether the thumbnail is null; each `+` runs its two effects
    // together.
    AnimatedVisibility(
        viewModel.thumbnail != null,
        enter = fadeIn() + expandVertically(),
        exit = shrinkVertically() + fadeOut()
    ) {
        // animateContentSize animates the column's height when its children change instead of
        // jumping.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppSpacing.sectionPadding)
                .animateContentSize()
        ) {

            // Read once into a local so the header and image share one value; the null check is
            // still needed because the content can stay composed during the exit animation after
            // the thumbnail turns null, and then nothing is drawn.
            val houseThumbnail: Thumbnail? = viewModel.thumbnail
            houseThumbnail?.let { thumbnail ->

                HouseSectionHeader(
                    dashboardStructureItem,
                    stringResource(Strings.houseBannerTitle),
                    showAction = true,
                    onClick = { viewModel.onThumbnailClick(thumbnail) }
                )

                // aspectRatio 3.125 derives height from width (a 400 dp wide banner is 128 dp
                // tall); Crop fills that box and trims the overflow over a white background.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(thumbnail.imageUrl)
                        .applyStyle(AppTheme.colors.placeholder)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(3.125f)
                        .clickable { viewModel.onThumbnailClick(thumbnail) }
                        .background(Color.White),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}
