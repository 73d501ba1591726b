/*
 * Draws a profile header card with an avatar and optional badge on the left, and a name, optional
 * subtitle and optional follow button stacked on the right. It holds no state of its own: every
 * visible state comes from the parameters, so the caller owns selection and must recompose with a
 * new isSelected after onButtonClick for the button to change. The avatar loads through Coil from
 * imageUrl or the theme placeholder. The follow button switches its colors, border, icon and label
 * together on isSelected.
 */
package app.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.core.AppConfig
import app.core.AppSpacing
import app.theme.AppTheme
import app.util.drawColoredShadow
import app.util.withDensity
import app.util.applyOptions
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * A null onClick turns avatar clicks off entirely. onButtonClick defaults to EmptyAction, so a
 * button shown without a handler does nothing when pressed.
 */
@Composable
fun UserHeaderCard(
    imageUrl: String?,
    name: String,
    subtitle: String,
    showBadge: Boolean = false,
    onBadgeClick: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    showButton: Boolean = false,
    isSelected: Boolean = false,
    onButtonClick: () -> Unit = EmptyAction,
) {
    val colors = AppTheme.colors

    // Modifier order matters here. The first background fills the whole row, including the outer
    // padding. That padding then insets the shadow and the rounded card background, and the final
    // 14 dp padding keeps content off the card's edges.
    Row(
        modifier = Modifier
            .background(colors.background)
            .padding(horizontal = AppSpacing.screen, vertical = 25.dp)
            .drawColoredShadow(y = 5.dp, bottomBlur = 2.dp)
            .background(colors.card, RoundedCornerShape(5.dp))
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A translucent white rounded backing sits behind the avatar. The Box also lets the badge
        // be aligned over the avatar's corner.
        Box(
            modifier = Modifier
                .drawColoredShadow(y = 7.dp, bottomBlur = 2.dp)
                .background(Color.White.copy(alpha = 0.14f), RoundedCornerShape(5.dp)),
        ) {
            // Crop fills the 92 dp square without distortion. Clicks are enabled only when onClick
            // is non-null, so no ripple or handler is attached otherwise.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    // Without an image URL the placeholder drawable itself is loaded
                    .data(imageUrl ?: AppTheme.images.avatarPlaceholder)
                    .applyOptions(AppTheme.images.avatarPlaceholder)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .size(92.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .clickable(enabled = onClick != null) { onClick?.invoke() },
                contentScale = ContentScale.Crop,
            )
            // The badge is anchored to the bottom end of the Box and shifted by two offsets
            // computed from 14 dp for the current density through withDensity. Padding comes
            // before size, so a 5 dp gap surrounds the 28 dp circle (RoundedCornerShape(50) is 50
            // percent). The clip precedes the background and clickable, which keeps the white fill
            // and ripple circular.
            if (showBadge) {
                Image(
                    painter = painterResource(R.drawable.ic_avatar_badge),
                    contentDescription = null,
                    modifier = Modifier
                        .graphicsLayer(
                            translationY = withDensity(Dp14ToPx),
                            translationX = withDensity(Dp14ToPxSecond),
                        )
                        .align(Alignment.BottomEnd)
                        .padding(5.dp)
                        .size(28.dp)
                        .clip(RoundedCornerShape(50))
                        .background(Color.White)
                        .clickable { onBadgeClick?.invoke() },
                    colorFilter = ColorFilter.tint(colors.icon),
                )
            }
        }

        Spacer(Modifier.width(15.dp))
        Column(Modifier.fillMaxWidth()) {
            Text(name, color = colors.text, style = AppTheme.typography.headline)
            // An empty subtitle drops both the text and its 5 dp spacer, so the button sits
            // directly under the name.
            if (subtitle.length > 0) {
                Spacer(Modifier.height(5.dp))
                Text(subtitle, color = colors.text.copy(alpha = 0.7f), style = AppTheme.typography.body)
            }

            // The button appears only when the global following flag and showButton are both true.
            // Either being false removes its spacer too.
            if (AppConfig.partSettings.isFollowingEnabled && showButton) {
                Spacer(Modifier.height(10.dp))
                // When unselected, the button is transparent with a text-colored outline. When
                // selected, it is filled with the accent color and has no border. The copied shape
                // forces 5 dp on every corner whatever the theme's small shape uses, and zero
                // vertical padding with a 24 dp minimum height keeps the button compact.
                ZMButton(
                    modifier = Modifier.heightIn(min = 24.dp),
                    colors = if (!isSelected) {
                        ButtonDefaults.outlinedButtonColors(
                            backgroundColor = Color.Transparent,
                            contentColor = colors.text,
                        )
                    } else {
                        ButtonDefaults.buttonColors(
                            backgroundColor = colors.accent,
                            contentColor = colors.onAccent,
                        )
                    },
                    border = if (isSelected) null else ButtonDefaults.outlinedBorder.copy(brush = SolidColor(colors.text)),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
                    shape = AppTheme.shapes.small.copy(all = CornerSize(5.dp)),
                    onClick = onButtonClick,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The icon is tinted with the content color current inside the button, so
                        // it follows the selected or unselected contentColor.
                        Image(
                            painter = painterResource(if (isSelected) R.drawable.ic_followed else R.drawable.ic_follow),
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            colorFilter = ColorFilter.tint(LocalContentColor.current),
                        )
                        Spacer(Modifier.width(4.dp))
                        // The label follows the same isSelected switch as the icon, so the two
                        // always agree.
                        Text(
                            stringResource(if (isSelected) R.string.followed else R.string.follow),
                            style = AppTheme.typography.body,
                        )
                    }
                }
            }
        }
    }
}
