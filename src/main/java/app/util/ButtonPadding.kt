package app.util

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import app.core.AppSpacing

/**
 * A full-width button with the screen's horizontal and vertical spacing around it.
 */
fun Modifier.buttonPadding(): Modifier =
    fillMaxWidth().padding(horizontal = AppSpacing.horizontal, vertical = AppSpacing.vertical)

/**
 * [buttonPadding] for a button at the bottom of the screen, kept above the navigation bar.
 */
fun Modifier.bottomButtonPadding(): Modifier = navigationBarsPadding().buttonPadding()
