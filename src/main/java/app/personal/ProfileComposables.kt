/*
 * Holds composable lambdas for the profile area: a title line and the contents of the login and
 * settings boxes. The box lambdas emit an icon, a spacer and bold text with no layout of their
 * own, so the caller's container arranges them. They take their tint and text color from
 * LocalContentColor, so the surrounding content color controls how they look.
 */
package app.personal

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.core.AppConfig
import app.resources.IconIds
import app.resources.Strings
import app.theme.AppTheme

object ProfileComposables {
    /**
     * Text is drawn in the theme's textOnSurfaceColor rather than the ambient content color used
     * by the boxes below.
     */
    val welcomeText: @Composable () -> Unit = {
        // Falls back to the bundled title when the config has none
        val welcome = AppConfig.config.getString { profilePageTitle }
            ?:
            stringResource(Strings.profileTitle)

        androidx.compose.material.Text(
            text = welcome,
            color = AppTheme.colors.textOnSurfaceColor
        )
    }

    /**
     * The icon is capped at 18 by 18 dp, so a larger drawable shrinks to fit, and 9 dp separates
     * it from the label.
     */
    val loginBoxContent: @Composable () -> Unit = {
        Icon(
            painter = painterResource(IconIds.login),
            contentDescription = null,
            tint = LocalContentColor.current,
            modifier = Modifier.sizeIn(maxWidth = 18.dp, maxHeight = 18.dp)
        )

        Spacer(modifier = Modifier.height(9.dp))

        Text(
            text = stringResource(Strings.login),
            fontWeight = FontWeight.Bold,
            style = AppTheme.typography.titleMedium,
            color = LocalContentColor.current
        )
    }

    /**
     * This icon has no size cap, so it keeps the painter's own size, and the gap is 10 dp rather
     * than the 9 used in the login box.
     */
    val notLoggedInSettingsBoxContent: @Composable () -> Unit = {
        Icon(
            painter = painterResource(IconIds.settings),
            contentDescription = null,
            tint = LocalContentColor.current
        )

        Spacer(modifier = Modifier.height(10.dp))

        Text(
            text = stringResource(Strings.settings),
            fontWeight = FontWeight.Bold,
            style = AppTheme.typography.titleMedium,
            color = LocalContentColor.current
        )
    }
}
