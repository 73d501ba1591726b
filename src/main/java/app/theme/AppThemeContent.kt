package app.theme

import androidx.compose.runtime.Composable

/**
 * The theme of the current role, for views that wrap their content as `AppTheme { ... }`.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) = AppThemeForSystem(content = content)
