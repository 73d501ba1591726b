package bulletin2

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.core.AppConfig

internal object BulletinItemScreenSingletons {
  internal val `lambda-1`: @Composable () -> Unit = {
    Icon(painter = painterResource(ADD_VESSEL), contentDescription = null)
  }

  /**
   * Uses the configured page title when getString returns one; null falls back to the bundled
   * BULLETIN string.
   */
  internal val `lambda-2`: @Composable () -> Unit = {
    Text(AppConfig.strings().getString { bulletinPageTitle } ?: stringResource(BULLETIN))
  }

  internal val `lambda-3`: @Composable () -> Unit = {
    Text(stringResource(BULLETIN))
  }
}
