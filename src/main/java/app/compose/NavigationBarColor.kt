package app.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import app.theme.AppTheme
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/** Makes the navigation bar transparent over the screen, with icons that read on its background. */
@Composable
fun NavigationBarColor() {
    val controller = rememberSystemUiController()
    val darkIcons = AppTheme.colors.statusBarIconsDark
    SideEffect {
        controller.setNavigationBarColor(color = Color.Transparent, darkIcons = darkIcons)
    }
}
