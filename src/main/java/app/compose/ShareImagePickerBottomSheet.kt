/*
 * Shows a bottom-sheet overlay with a share action and, when the platform check passes, a download
 * action. A full-screen box is raised above its siblings by a large zIndex. It holds two layers
 * animated by the same visible flag: a dimming scrim that fades in and out and reports outside
 * taps, and a white column that slides up from the bottom edge. The caller owns the visible state,
 * so closing the sheet after a press or an outside tap is up to the callbacks.
 */
package app.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.zIndex
import app.resources.IconIds
import app.resources.Strings
import app.util.android.PlatformChecks
import app.util.clickableRipple

@Composable
fun ShareImagePickerBottomSheet(
    modifier: Modifier = Modifier,
    visible: Boolean,
    onOutsidePressed: () -> Unit,
    onSharePressed: () -> Unit,
    onDownloadPressed: () -> Unit
) {
    // A zIndex of 1000 draws this box over sibling content in the same parent.
    Box(
        modifier = modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .zIndex(1_000f)
    ) {
        AnimatedVisibility(
            visible = visible,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // With a null indication, tapping the scrim shows no ripple. Black at 70% alpha
            // darkens the screen behind the sheet.
            Box(modifier = Modifier
                .fillMaxSize()
                .clickableRipple(indication = null) { onOutsidePressed() }
                .background(Color.Black.copy(alpha = .7f))
            )
        }

        AnimatedVisibility(
            visible = visible,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically(initialOffsetY = { it }),
            exit = slideOutVertically(targetOffsetY = { it })
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .navigationBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                drawSheetRow(
                    icon = IconIds.share,
                    textRes = Strings.share,
                    onClick = onSharePressed
                )

                // The download row is added only when PlatformChecks.isSupported() returns true.
                // Otherwise the sheet shows only the share row.
                if (PlatformChecks.isSupported()) {
                    drawSheetRow(
                        icon = IconIds.download,
                        textRes = Strings.download,
                        onClick = onDownloadPressed
                    )
                }
            }
        }
    }
}
