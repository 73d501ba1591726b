/*
 * Renders the dashboard map banner from a MapBannerViewModel, following the same pattern as the
 * house banner but keyed on a logo. While the view model holds a logo, a header and a wide image
 * fade and expand in, and they shrink and fade out when it turns null. Both the header action and
 * the image send the same logo to onLogoClick, so this composable keeps no state of its own.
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
import app.content.Logo
import app.core.AppSpacing
import app.image.applyStyle
import app.resources.Strings
import coil.compose.AsyncImage
import coil.request.ImageRequest
import dashboard.views.HouseSectionHeader

/**
 * Displays the dashboard map banner section.
 *
 * Shows a section header and a tappable banner image; both report clicks to the view model.
 * The content is animated in visibility while the view model holds a logo.
 *
 * The [dashboardStructureItem] is handed to the section header.
 */
@Composable
fun DashboardMapBannerSection(viewModel: MapBannerViewModel, dashboardStructureItem: DashboardStructureItem) {

    // Shown only while the logo is non-null; the enter and exit effects each run as one combined
    // transition.
    AnimatedVisibility(
        viewModel.logo != null,
        enter = fadeIn() + expandVertically(),
        exit = shrinkVertically() + fadeOut()
    ) {
        // Changes in the children's size are animated rather than applied at once.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppSpacing.sectionPadding)
                .animateContentSize()
        ) {

            // A single read gives the header and image the same logo; during the exit animation it
            // may already be null, and then the block is skipped.
            val mapBanner: Logo? = viewModel.logo
            mapBanner?.let { bannerLogo ->

                HouseSectionHeader(
                    dashboardStructureItem,
                    stringResource(Strings.mapBannerTitle),
                    showAction = true,
                    onClick = { viewModel.onLogoClick(bannerLogo) }
                )

                // Height is width divided by 3.125, so a 360 dp wide image is 115.2 dp tall,
                // cropped to fill; unlike the house banner, applyStyle gets no placeholder color
                // here.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(bannerLogo.imageUrl)
                        .applyStyle()
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(3.125f)
                        .clickable { viewModel.onLogoClick(bannerLogo) }
                        .background(Color.White),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}
