/*
 * Supplies the composable title content for the search page.
 */
package search

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.core.AppConfig
import app.R

object SearchComposables {
    val titleContent: @Composable (() -> Unit) = {
        Text(
            AppConfig.instance.getString { searchPageTitle }
                ?: stringResource(R.string.search_title),
        )
    }
}
