/*
 * Exposes AppTypography to composables, defaulting to AppTypography() outside AppTheme.
 */
package app.theme

import androidx.compose.runtime.staticCompositionLocalOf

val LocalTypography = staticCompositionLocalOf { AppTypography() }
