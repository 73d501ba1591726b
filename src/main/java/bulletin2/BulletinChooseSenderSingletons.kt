/*
 * Holds one shared composable lambda, scoped to a row, that shows the localized choose-sender
 * title as text.
 */
package bulletin2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

internal object BulletinChooseSenderSingletons {
  internal val `lambda-1`: @Composable (RowScope.() -> Unit) = {
    Text(stringResource(Strings.chooseSenderTitle))
  }
}
