/*
 * Shows a dashboard promo banner from `viewModel.house`, fading and expanding in when it becomes
 * non-null and shrinking out when it becomes null. A banner whose target is a link list becomes a
 * stack of full-width tappable rows, one per link, each calling `onBannerItemClick`. Any other
 * banner becomes a single card with text on the left and a remote image on the right, and tapping
 * it calls `onBannerClick`. The card measures its text column and uses that height for the image,
 * so both sides line up.
 */
package dashboard

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import app.compose.ZMButton
import app.content.Banner.BannerTarget.LinkList as LinkListTarget
import app.R
import app.core.AppSpacing
import app.theme.AppTheme
import util.applyOptions
import util.parseColorOrNull
import util.withDensity
import kotlin.math.ceil

@Composable
fun DashboardBanner(viewModel: DashboardHouseState, isLarge: Boolean) {
    AnimatedVisibility(
        visible = viewModel.house != null,
        enter = fadeIn() + expandVertically(),
        exit = shrinkVertically() + fadeOut()
    ) {
        // `house` is read again here so the banner value inside the block is non-null.
        viewModel.house?.let { banner ->
            if (banner.target is LinkListTarget) {
                Column {
                    for (item in (banner.target as LinkListTarget).links) {
                        // If a colour code cannot be parsed, the theme colours are used instead,
                        // so a bad code still gives a readable row.
                        val backgroundColor = item.backgroundColorCode.parseColorOrNull() ?: AppTheme.colors.backgroundDark
                        val textColor = item.fontColorCode.parseColorOrNull() ?: AppTheme.colors.textLight

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(backgroundColor)
                                .clickable { viewModel.onBannerItemClick(item) }
                                .padding(AppSpacing.medium, AppSpacing.small),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Text and tinted icon get `textColor` explicitly, and descendants
                            // that read `LocalContentColor` get the same colour.
                            CompositionLocalProvider(LocalContentColor provides textColor) {
                                Text(item.title, style = AppTheme.typography.title.copy(color = textColor))
                                // The weighted spacer pushes the icon to the row's end, and its
                                // 15dp minimum keeps it from touching a long title.
                                Spacer(Modifier.defaultMinSize(minWidth = 15.dp).weight(1f))
                                Image(
                                    painter = painterResource(R.drawable.ic_banner_item),
                                    contentDescription = null,
                                    colorFilter = ColorFilter.tint(textColor)
                                )
                            }
                        }
                    }
                }
            } else {
                // Same fallback rule as the link rows, but using the banner's own colour codes.
                val backgroundColor = banner.backgroundColorCode.parseColorOrNull() ?: AppTheme.colors.backgroundDark
                val textColor = banner.fontColorCode.parseColorOrNull() ?: AppTheme.colors.textLight
                // Pixel size of the text column's content, written by `onSizeChanged` after
                // layout. It starts at `IntSize.Zero`, so the first frame draws the image only
                // 34dp tall (the two paddings) until the measured size triggers recomposition.
                var titleSize by remember { mutableStateOf(IntSize.Zero) }
                val padding = 17.dp

                Row(
                    modifier = Modifier
                        .padding(bottom = AppSpacing.small, top = if (isLarge) 0.dp else AppSpacing.small)
                        .background(backgroundColor)
                        .clickable { viewModel.onBannerClick(banner) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CompositionLocalProvider(LocalContentColor provides textColor) {
                        // The text takes about two thirds of the row width and the image one third
                        // (weights 0.66 and 0.33). `onSizeChanged` comes after `padding`, so it
                        // measures the content without the 17dp padding, and that padding is added
                        // back for the image height.
                        Column(
                            modifier = Modifier
                                .weight(0.66f)
                                .padding(padding)
                                .onSizeChanged { titleSize = it }
                        ) {
                            // Subtitle and button are optional, and an empty string hides each
                            // along with its spacer.
                            if (banner.subtitle.isNotEmpty()) {
                                Text(banner.subtitle, style = AppTheme.typography.subtitle.copy(color = textColor))
                                Spacer(Modifier.height(5.dp))
                            }

                            Text(banner.title, style = AppTheme.typography.title.copy(color = textColor))

                            if (banner.buttonText.isNotEmpty()) {
                                Spacer(Modifier.height(10.dp))
                                // Tapping the button does the same as tapping the card.
                                ZMButton(
                                    onClick = { viewModel.onBannerClick(banner) },
                                    colors = ButtonDefaults.buttonColors(
                                        backgroundColor = Color.White.copy(alpha = 0.25f).compositeOver(backgroundColor)
                                    ),
                                    contentPadding = PaddingValues(horizontal = 17.dp, vertical = 0.dp)
                                ) {
                                    Text(banner.buttonText, color = textColor, style = AppTheme.typography.button)
                                }
                            }
                        }
                    }

                    Spacer(Modifier.width(15.dp))

                    // Placeholder options come from the theme, and the image is cropped to fill
                    // the box.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(banner.imageUrl)
                            .applyOptions(AppTheme.images.placeholder)
                            .build(),
                        contentDescription = banner.title,
                        // The image is as tall as the text column including its padding on both sides.
                        modifier = Modifier
                            .width(0.dp)
                            .height(withDensity { ceil((titleSize.height.toDp() + padding * 2).value).dp })
                            .weight(0.33f)
                            .background(Color.White),
                        alignment = Alignment.Center,
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
    }
}
