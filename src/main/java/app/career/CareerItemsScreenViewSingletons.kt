package app.career

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.core.AppConfig
import app.resources.Strings

/**
 * The lambda is created once and shared by every caller.
 */
object CareerItemsScreenViewSingletons {
    // Configured career title, falling back to the bundled string when none is set
    val title: @Composable () -> Unit = {
        Text(AppConfig.instance.getString { careersPageTitle } ?: stringResource(Strings.careerTitle))
    }
}
