/*
 * Holds a composable title that uses the configured deals page title when present and otherwise
 * the bundled string resource.
 */
package deals

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.core.AppConfig
import app.resources.Strings

object ComposableSingletons {
    val titleLambda: @Composable () -> Unit = {
        val title = AppConfig.config.getString { dealsPageTitle } ?: stringResource(Strings.dealsTitle)
        Text(title)
    }
}
