package app.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

// Composition local holding the current FentevexImages.
val localImages: ProvidableCompositionLocal<FentevexImages> = staticCompositionLocalOf(DefaultFentevexImages)
