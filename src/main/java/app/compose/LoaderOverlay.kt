/*
 * Draws a full-screen dimmed layer with a centered progress spinner, either shown directly or
 * faded in and out by a visibility flag. The animated variant wraps the plain one and passes its
 * colors through, so both use the same defaults: black at 70% opacity and the theme's loader
 * color.
 */
package app.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.zIndex
import app.theme.AppTheme
import app.util.disableClickThrough

@Composable
fun LoaderOverlay(
    backgroundColor: Color = Color.Black.copy(alpha = 0.7f),
    loaderColor: Color = AppTheme.colors.loader
) {
    // zIndex orders this Box only against its own siblings, and fillMaxSize makes it cover the
    // parent's bounds.
    Box(
        modifier = Modifier.zIndex(1000f)
            .fillMaxSize()
            .disableClickThrough()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = loaderColor)
    }
}

@Composable
fun AnimatedLoaderOverlay(
    visible: Boolean = false,
    backgroundColor: Color = Color.Black.copy(alpha = 0.7f),
    loaderColor: Color = AppTheme.colors.loader
) {
    // The wrapper needs its own zIndex because the inner Box's zIndex applies only inside this
    // wrapper.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut(),
        modifier = Modifier.zIndex(1000f)
    ) {
        LoaderOverlay(backgroundColor, loaderColor)
    }
}
