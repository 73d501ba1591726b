package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * The theme values in use at this point of the composition, as AppTheme.colors.primary,
 * AppTheme.typography.body and so on. They come from the nearest enclosing AppTheme(...) call;
 * outside one, the defaults apply.
 */
object AppTheme {
    val colors: FentevexColors
        @Composable
        @ReadOnlyComposable
        get() = localColors.current

    val typography: AppTypography
        @Composable
        @ReadOnlyComposable
        get() = LocalTypography.current

    val shapes: FentevexShapes
        @Composable
        @ReadOnlyComposable
        get() = localShapes.current

    val images: FentevexImages
        @Composable
        @ReadOnlyComposable
        get() = localImages.current
}
