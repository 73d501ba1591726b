package app.comment

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.util.disableClickThrough

/**
 * Holds a full-size 25% black layer for AnimatedVisibility, with disableClickThrough applied to the
 * tinted area.
 */
object CommentsComposables {
    
    // semi-transparent black overlay
    val content: @Composable AnimatedVisibilityScope.() -> Unit = {
        Spacer(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.25f)).disableClickThrough())
    }
    
    
}
