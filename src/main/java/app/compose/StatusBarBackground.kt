package app.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Fills the height of the status bar with [color], for content drawn behind a transparent status
 * bar.
 */
@Composable
fun StatusBarBackground(color: Color) {
    Spacer(
        Modifier
            .fillMaxWidth()
            .background(color)
            .windowInsetsTopHeight(WindowInsets.statusBars)
    )
}
