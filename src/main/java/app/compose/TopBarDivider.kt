package app.compose

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import app.theme.AppTheme

/**
 * The line under a top bar that has no shadow.
 */
@Composable
fun TopBarDivider() {
    Divider(color = AppTheme.colors.divider)
}
