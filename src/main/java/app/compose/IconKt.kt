/*
 * Draws a drawable resource as an image recolored with a single tint, which defaults to the
 * current content color.
 */
package app.compose

import androidx.compose.foundation.Image
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource

@Composable
fun icon(modifier: Modifier = Modifier, iconRes: Int, tint: Color = LocalContentColor.current) {
    // contentDescription is null, so accessibility services treat the icon as decorative.
    Image(
        painter = painterResource(id = iconRes),
        contentDescription = null,
        modifier = modifier,
        colorFilter = ColorFilter.tint(tint)
    )
}
