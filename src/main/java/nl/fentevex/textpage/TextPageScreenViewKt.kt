/*
 * Provides Compose pieces for the top of a text page: an image header and a title block.
 * ImageHeader shows a swipeable slider when it gets a list of URLs, or otherwise one image loaded
 * by Coil. Over that image it can draw a top gradient, an action marker and the caller's overlay
 * content. A tap either runs the caller's action or pushes an ImageViewerScreen onto the
 * activity's screen stack. TitleHeader lays out an optional accent bar beside a column of title
 * and trailing content, and TitleHeaderText fills that trailing slot with a Subtitle.
 */
package nl.fentevex.textpage

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import app.core.AppSpacing
import app.compose.ImageSlider
import app.imagezoom.ImageViewerScreen
import app.util.applyOptions
import nl.fentevex.base.FentevexMainActivity
import app.R
import app.theme.AppTheme

        /**
         * The header is always full width, with its height set by AppSpacing.imageHeaderRatio. A
         * non-empty imageUrls takes precedence, so imageUrl is then ignored. Children are drawn in
         * order: image, gradient, marker, content.
         */
        @Composable
        fun ImageHeader(
            modifier: Modifier,
            imageUrl: String?,
            imageUrls: List<String>,
            caption: String? = null,
            onImageClick: (() -> Unit)? = null,
            gradientHeight: Dp? = null,
            content: (@Composable BoxScope.() -> Unit)? = null
        ) {
            val context = LocalContext.current
            // The caption is only tested for emptiness and is never displayed here. Both parts are
            // required: a caption of "" with a handler gives false, so taps fall through to the
            // image viewer.
            val isCaptionClickable = caption?.isNotEmpty() == true && onImageClick != null
            Box(modifier = modifier.fillMaxWidth().aspectRatio(AppSpacing.imageHeaderRatio)) {
                if (imageUrls.isNotEmpty()) {
                    // Without the caption action, a tap opens the viewer on the whole list,
                    // starting at the tapped URL. If the context is not a FentevexMainActivity, the
                    // tap does nothing.
                    ImageSlider(
                        modifier = Modifier.fillMaxSize(),
                        imageUrls = imageUrls,
                        onImageClicked = { selectedUrl ->
                            if (isCaptionClickable) {
                                onImageClick?.invoke()
                            } else {
                                (context as? FentevexMainActivity)?.getScreenStack()?.push(ImageViewerScreen(imageUrls, selectedUrl))
                            }
                        }
                    )
                } else {
                    // The single-image path is clickable when the caption action applies or the
                    // URL is non-empty. With a null URL and no action, it shows the theme
                    // placeholder and ignores taps.
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(imageUrl)
                            .applyOptions(AppTheme.images.placeholder, contentScale = Scale.FILL)
                            .build(),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .clickable(
                                enabled = isCaptionClickable || !imageUrl.isNullOrEmpty(),
                                onClick = {
                                    if (isCaptionClickable) {
                                        onImageClick?.invoke()
                                    } else if (!imageUrl.isNullOrEmpty()) {
                                        (context as? FentevexMainActivity)?.getScreenStack()?.push(ImageViewerScreen(imageUrl))
                                    }
                                }
                            ),
                        contentScale = ContentScale.Crop
                    )
                }
                // Dark gradient fading out from the top edge of the header
                if (gradientHeight != null) {
                    // Box children default to top-start alignment, so this strip sits over the top
                    // of the image. Its alpha goes from 0.6 at the top edge to 0 at
                    // gradientHeight.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(gradientHeight)
                            .background(
                                Brush.verticalGradient(
                                    listOf(Color.Black.copy(alpha = 0.6f), Color.Black.copy(alpha = 0f))
                                )
                            )
                    )
                }
                // Centered marker shown when the caption makes the image clickable
                if (isCaptionClickable) {
                    Image(
                        painter = painterResource(R.drawable.ic_image_action),
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
                // Content is invoked last in BoxScope, so it draws above the image, gradient and
                // marker and can position itself with align.
                content?.invoke(this)
            }
        }

        /**
         * The text colour is the surrounding LocalContentColor at 70% alpha, so it follows
         * whatever colour the parent provides.
         */
        @Composable
        fun Subtitle(modifier: Modifier = Modifier, subtitle: String) {
            Text(
                modifier = modifier,
                text = subtitle,
                style = AppTheme.typography.body2,
                color = LocalContentColor.current.copy(alpha = 0.7f))
        }

        /**
         * IntrinsicSize.Min sizes the row to its tallest child's minimum intrinsic height, which
         * gives the bar's fillMaxHeight a finite height matching the title column.
         * RoundedCornerShape(50) rounds the 3dp bar into a pill, and the bar plus its 15dp spacer
         * appear only when isDividerVisible is true.
         */
        @Composable
        fun TitleHeader(modifier: Modifier = Modifier, isDividerVisible: Boolean, titleRow: @Composable ColumnScope.() -> Unit, trailingContent: (@Composable ColumnScope.() -> Unit)? = null) {
            Row(
                modifier = modifier
                    .height(IntrinsicSize.Min)
                    .padding(horizontal = AppSpacing.medium)
                    .padding(top = AppSpacing.small, bottom = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (isDividerVisible) {
                    Box(
                        modifier = Modifier
                            .background(AppTheme.colors.primary, RoundedCornerShape(50))
                            .width(3.dp)
                            .fillMaxHeight()
                    )
                    Spacer(Modifier.width(15.dp))
                }
                Column(Modifier.fillMaxWidth()) {
                    titleRow()
                    // Trailing content is stacked below the title row in the same full-width
                    // column.
                    trailingContent?.invoke(this)
                }
            }
        }

        @Composable
        fun TitleHeaderText(modifier: Modifier = Modifier, isDividerVisible: Boolean, titleRow: @Composable ColumnScope.() -> Unit, subTitle: String?) {
            // Passing null for an empty or null subtitle means the column gets no trailing block,
            // so no 2dp gap is added under the title.
            TitleHeader(modifier = modifier, isDividerVisible = isDividerVisible, titleRow = titleRow, trailingContent = if(subTitle.isNullOrEmpty()) {
                null
            } else {
                {
                    if (!subTitle.isNullOrEmpty()) {
                        Spacer(Modifier.height(2.dp))
                        // weight(1f) lets the subtitle take whatever vertical space remains in the
                        // column after the title and spacer.
                        Subtitle(Modifier.weight(1f), subTitle)
                    }
                }
            })
        }

        /**
         * Uses onBackground directly rather than LocalContentColor, so the title colour does not
         * follow a parent's content colour the way Subtitle does.
         */
        @Composable
        fun TitleRow(modifier: Modifier = Modifier, title: String) {
            Text(
                modifier = modifier,
                text = title,
                style = AppTheme.typography.h6,
                color = AppTheme.colors.onBackground
            )
        }
