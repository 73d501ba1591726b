/*
 * Shows a bottom sheet offering a camera and a gallery choice over a dimmed backdrop, driven
 * entirely by the caller's visible flag. Both layers share that flag, so the backdrop fades while
 * the sheet slides, in step. Every tap is passed back through the three callbacks, and closing the
 * sheet is left to the caller.
 */
package app.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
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
import app.R
import app.util.clickableRipple

@Composable
fun ImagePickerBottomSheet(
    modifier: Modifier = Modifier,
    visible: Boolean,
    clearFocus: Boolean = true,
    onOutsidePressed: () -> Unit,
    onCameraPressed: () -> Unit,
    onGalleryPressed: () -> Unit,
) {
    // Runs on every composition, whether or not the sheet is shown, with the visibility flag as
    // isOpen and the caller's clearFocus as enabled.
    ClearFocusOnOpen(isOpen = visible, enabled = clearFocus)

    // The high zIndex lifts this overlay above sibling content of the same parent that has a lower
    // zIndex.
    Box(
        modifier = modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .zIndex(1000f),
    ) {
        // Dimmed backdrop; tapping it dismisses the sheet
        AnimatedVisibility(
            visible = visible,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // Passing null as the indication means a backdrop tap shows no ripple and only reports
            // through onOutsidePressed.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickableRipple(
                        indication = null,
                        onClick = { onOutsidePressed() },
                    )
                    .background(
                        color = Color.Black.copy(alpha = 0.7f),
                    )
            )
        }

        // The offset lambdas receive the sheet's full height, so it enters from and leaves to
        // exactly its own height below the bottom edge, such as 300 px for a 300 px sheet.
        AnimatedVisibility(
            visible = visible,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically(
                initialOffsetY = { it },
            ),
            exit = slideOutVertically(
                targetOffsetY = { it },
            ),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .navigationBarsPadding(),
            ) {
                // Each row gets an icon, a label and a click handler; the camera row is placed
                // above the gallery row.
                drawSheetRow(R.drawable.ic_camera, R.string.camera) { onCameraPressed() }
                drawSheetRow(R.drawable.ic_gallery, R.string.gallery) { onGalleryPressed() }
            }
        }
    }
}
