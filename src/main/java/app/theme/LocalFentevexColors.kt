package app.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

// Composition local holding the current FentevexColors.
val localColors: ProvidableCompositionLocal<FentevexColors> = staticCompositionLocalOf { FentevexColors() }
