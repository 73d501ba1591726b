/*
 * Holds two fixed composable lambdas for the activate-account success screen: a title showing a
 * string resource, and a button label in the theme's icon tint.
 */
package app.activateaccount

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings
import app.theme.AppTheme

object ActivateAccountSuccessSingletons {
    val successTitleContent: @Composable () -> Unit = {
        Text(stringResource(Strings.activateAccountSuccessTitleIcon))
    }
    /**
     * The RowScope receiver lets this lambda be passed directly as a Material button's content.
     */
    val successButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(Strings.activateAccountSuccessButtonIcon),
            color = AppTheme.colors.iconTint
        )
    }
}
