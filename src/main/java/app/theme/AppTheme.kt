/*
 * Builds the app's Compose theme from colors, typography, shapes and images, and publishes them
 * both as app-specific composition locals and as a Material theme. AppThemeForSystem reads a
 * ThemeConfig from AppConfig and passes it to AppThemeForConfig, which unpacks it into AppTheme.
 * Content therefore runs inside three nested scopes: the app locals on the outside, then
 * MaterialTheme, then a full content alpha.
 */
package app.theme

import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import app.core.AppConfig
import app.core.ThemeConfig
import app.core.UserRole

@Composable
fun AppTheme(
    colors: FentevexColors,
    typography: AppTypography,
    shapes: FentevexShapes,
    images: FentevexImages,
    content: @Composable () -> Unit
) {
    // The app locals are provided outside MaterialTheme, so content can read the full app styles
    // as well as the Material subset mapped below.
    CompositionLocalProvider(
        localColors provides colors,
        LocalTypography provides typography,
        localShapes provides shapes,
        localImages provides images
    ) {
        MaterialTheme(
            colors = lightColors(
                primary = colors.primary,
                secondary = colors.secondary,
                background = colors.background,
                surface = colors.surface,
                onPrimary = colors.onPrimary,
                onSecondary = colors.onSecondary,
                onBackground = colors.onBackground,
                onSurface = colors.onSurface
            ),
            typography = Typography(
                defaultFontFamily = typography.defaultFontFamily,
                h1 = typography.h1,
                h2 = typography.h2,
                h3 = typography.h3,
                h4 = typography.h4,
                subtitle1 = typography.subtitle,
                body1 = typography.body,
                button = typography.button
            ),
            shapes = Shapes(
                small = shapes.small,
                medium = shapes.medium
            )
        ) {
            CompositionLocalProvider(
                LocalContentAlpha provides 1.0f
            ) {
                content.invoke()
            }
        }
    }
}

@Composable
fun AppThemeForSystem(
    role: UserRole = UserRole.default(),
    content: @Composable () -> Unit
) {
    // Keyed on role, so membersTheme is read again only when role changes between recompositions.
    val theme = remember(role) {
        AppConfig.membersTheme
    }

    AppThemeForConfig(theme, content)
}

@Composable
fun AppThemeForConfig(
    themeConfig: ThemeConfig,
    content: @Composable () -> Unit
) {
    AppTheme(themeConfig.colors, themeConfig.typography, themeConfig.shapes, themeConfig.images, content)
}
