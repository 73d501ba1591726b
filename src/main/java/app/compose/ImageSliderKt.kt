/*
 * Shows a full-width, swipeable row of remote images at a fixed aspect ratio with a soft drop
 * shadow. Each page loads its URL through Coil with the theme placeholder, crops it to fill the
 * page, and reports a click with that page's URL. One pager state drives both the pager and the
 * dot indicator, so the dots follow each swipe. A dark strip at the bottom sits behind the dots.
 * An optional top gradient and the caller's content are drawn over everything.
 */
package app.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.core.AppSpacing
import app.theme.AppTheme
import app.util.applyOptions
import app.util.dropShadow
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.rememberPagerState

/**
 * The order of imageUrls sets the page order. A null gradientHeight skips the top gradient, and a
 * null content adds nothing.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun ImageSlider(
    modifier: Modifier = Modifier,
    aspectRatio: Float = AppSpacing.imageAspectRatio,
    imageUrls: List<String>,
    gradientHeight: Dp? = null,
    content: @Composable (BoxScope.() -> Unit)? = null,
    onImageClicked: (String) -> Unit
) {

    // Coil's ImageRequest.Builder needs a Context. It is read once here, outside the per-page
    // lambda.
    val context = LocalContext.current
    val imageCount = imageUrls.size
    // The remembered state keeps the current page across recompositions. With an empty list the
    // pager has zero pages and only the gradients are drawn.
    val pagerState = rememberPagerState()

    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(aspectRatio)
            .dropShadow(alpha = 0.2f, offsetY = 2.dp, blurRadius = 12.dp)
    ) {

        // Children stack in order, so the bottom strip draws over the images and the indicator
        // draws over the strip.
        Box(modifier = Modifier.fillMaxSize()) {
            HorizontalPager(
                modifier = Modifier.fillMaxSize(),
                state = pagerState,
                count = imageCount
            ) { page ->

                AsyncImage(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable { onImageClicked(imageUrls[page]) },
                    model = ImageRequest.Builder(context = context).data(imageUrls[page])
                        .applyOptions(res = AppTheme.images.placeholder, contentScale = Scale.FILL)
                        .build(),
                    contentScale = ContentScale.Crop,
                    contentDescription = null,
                )
            }

            // Darkens the bottom edge so the page indicator stays visible
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .height(50.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Black.copy(alpha = 0f),
                                Color.Black.copy(alpha = 0.3f)
                            )
                        )
                    )
            )

            // A single page would show one lone dot, so the dots appear only from two URLs up. For
            // example, one URL shows no indicator and three URLs show three dots.
            if (imageUrls.size > 1) {
                HorizontalPagerIndicator(
                    pagerState = pagerState,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 15.dp),
                    activeColor = AppTheme.colors.primary,
                    inactiveColor = Color.LightGray,
                    indicatorWidth = 10.dp,
                    spacing = 8.dp,
                )
            }
        }

        // This gradient fades from 0.6 alpha black at the top to transparent. It is drawn after
        // the inner box, so it darkens the top edge of the images.
        if (gradientHeight != null) {

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(gradientHeight)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Black.copy(alpha = 0.6f),
                                Color.Black.copy(alpha = 0f)
                            )
                        )
                    )
            )
        }

        // This is invoked last so the caller's content draws above the images and both gradients.
        // It receives the outer BoxScope, so it can align itself anywhere over the slider.
        content?.invoke(this)
    }

}
