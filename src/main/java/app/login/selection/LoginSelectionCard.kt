/*
 * Draws a tappable card with an image on the left and a subtitle, title and arrow button stacked
 * on the right. The image comes from imageUrl, or from the placeholder resource when the URL is
 * blank, and the placeholder is also passed to applyOptions on the same request. The whole card
 * surface and the arrow button both call the same onAction callback.
 */
package app.login.selection

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.compose.ZMButton
import app.util.applyOptions
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * placeholder is an Int handed to Coil as image data, so it is read as a drawable resource id;
 * onAction defaults to a no-op, which leaves the card clickable but without effect.
 */
@Composable
fun LoginSelectionCard(
    title: String,
    subtitle: String,
    imageUrl: String,
    placeholder: Int,
    onAction: () -> Unit = {},
) {
    // clip comes before background so the translucent fill follows the rounded shape, and
    // clickable comes before padding so the full 164dp area, padding included, reacts to taps.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(164.dp)
            .clip(AppTheme.shapes.medium)
            .background(Color.White.copy(alpha = 0.15f))
            .clickable(onClick = { onAction() })
            .padding(16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // fillMaxHeight makes the row use the inner height (164 minus 2 × 16 = 132dp), so vertical
        // centering happens inside that space.
        Row(
            modifier = Modifier.fillMaxHeight(),
            horizontalArrangement = Arrangement.spacedBy(23.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(
                        data = if (imageUrl.isBlank()) {
                            placeholder
                        } else {
                            imageUrl
                        },
                    )
                    .applyOptions(placeholder)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .width(132.dp)
                    .clip(AppTheme.shapes.medium),
                contentScale = ContentScale.Crop,
            )
            // The subtitle is placed above the title, and both texts share the same baseline shift
            // so they stay aligned with each other.
            Column {
                Text(
                    text = subtitle,
                    color = AppTheme.colors.onSurface,
                    style = AppTheme.typography.titleMedium.copy(baselineShift = BaselineShift(0.2f)),
                )
                Text(
                    text = title,
                    color = AppTheme.colors.onSurface,
                    style = AppTheme.typography.headlineLarge.copy(baselineShift = BaselineShift(0.2f)),
                )
                // The button repeats onAction, so a tap on the arrow has the same result as a tap
                // anywhere else on the card.
                ZMButton(
                    onClick = { onAction() },
                    colors = ButtonDefaults.buttonColors(backgroundColor = Color.White.copy(alpha = 0.25f)),
                    contentPadding = PaddingValues(horizontal = 17.dp, vertical = 0.dp),
                ) {
                    Icon(imageVector = Icons.Filled.ArrowForward, contentDescription = null)
                }
            }
        }
    }
}
