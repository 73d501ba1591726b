/*
 * Holds two fixed composable lambdas for the activate-account screen: a title that shows a string
 * resource, and a button label tinted with the theme's icon colour.
 */
package app.activateaccount

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings
import app.theme.AppTheme

object ActivateAccountSingletons {
    val titleContent: @Composable () -> Unit = {
        Text(stringResource(Strings.activateAccountTitleIcon))
    }
    /**
     * The RowScope receiver matches the content slot of Material buttons.
     */
    val buttonContent: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(Strings.activateAccountButtonIcon),
            color = AppTheme.colors.iconTint
        )
    }
}
