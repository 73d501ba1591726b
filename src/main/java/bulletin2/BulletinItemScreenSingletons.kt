/*
 * Keeps three shared composable lambdas: an add icon with no content description, and two bulletin
 * title texts.
 */
package bulletin2

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.core.AppConfig
import app.resources.IconIds
import app.resources.Strings

internal object BulletinItemScreenSingletons {
  internal val `lambda-1`: @Composable () -> Unit = {
    Icon(painter = painterResource(IconIds.ic_add), contentDescription = null)
  }

  /**
   * Uses the configured bulletin page title, and falls back to the localized bulletin title when
   * the settings lookup returns null.
   */
  internal val `lambda-2`: @Composable () -> Unit = {
    Text(AppConfig.partSettings.getString { bulletinPageTitle } ?: stringResource(Strings.bulletin_title))
  }

  internal val `lambda-3`: @Composable () -> Unit = {
    Text(stringResource(Strings.bulletin_title))
  }
}
