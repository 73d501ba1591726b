package app.compose

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.AppTheme

/**
 * A small outlined label, e.g. on an image header; [color] is used for the text and the outline.
 */
@Composable
fun Tag(
    text: String,
    color: Color = AppTheme.colors.onOverlay,
) {
    Text(
        text = text,
        modifier = Modifier
            .border(1.dp, color, RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = color,
        style = AppTheme.typography.caption,
    )
}
