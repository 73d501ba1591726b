/*
 * Provides one shared composable row-content lambda that draws the login label in the theme's
 * onPrimary color and button typography. It is stored as a value, so callers can pass this same
 * lambda instead of building their own.
 */
package app.login.selection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.R
import app.theme.AppTheme

internal object LoginSelectionComposables {
    // Content of the login button shown on each selection card
    val loginScreenLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.login_selection_login),
            color = AppTheme.colors.onPrimary,
            style = AppTheme.typography.button
        )
    }
}
