/*
 * Holds three reusable composable lambdas for the login screen: a header string, a 32 by 32 dp
 * tinted logo and a button label, all drawn from app resources and the theme.
 */
package login

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.theme.AppTheme
import androidx.compose.foundation.layout.RowScope

object LoginComposables {
    val headerContent: @Composable () -> Unit = {
        Text(text = stringResource(R.string.login_header))
    }

    val logoContent: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.login_logo),
            contentDescription = null,
            modifier = Modifier.width(32.dp).height(32.dp),
            tint = AppTheme.colors.iconTint
        )
    }

    /**
     * The RowScope receiver lets this lambda be passed where a Row-scoped content slot is
     * expected.
     */
    val buttonLabelContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.login_button), style = AppTheme.typography.buttonLabel)
    }
}
