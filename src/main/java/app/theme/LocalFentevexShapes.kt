package app.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The default value comes from DefaultFentevexShapes, which builds FentevexShapes() with no arguments.
 */
val localShapes: ProvidableCompositionLocal<FentevexShapes> = staticCompositionLocalOf(DefaultFentevexShapes)
