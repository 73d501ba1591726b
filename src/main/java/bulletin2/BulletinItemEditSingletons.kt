/*
 * Keeps two shared composable lambdas: one shows the localized edit-bulletin title, and the other,
 * used inside a row, shows the localized delete label.
 */
package bulletin2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

internal object BulletinItemEditSingletons {
  internal val `lambda-1`: @Composable () -> Unit = {
    Text(stringResource(Strings.edit_bulletin_title))
  }

  internal val `lambda-2`: @Composable (RowScope.() -> Unit) = {
    Text(stringResource(Strings.delete))
  }
}
