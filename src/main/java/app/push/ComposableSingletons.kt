/*
 * Holds two reusable composable lambdas, each rendering a localized text label; the second runs in
 * a RowScope, so it fits a row-content slot.
 */
package app.push

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

object ComposableSingletons {

  public var leadingIconComposable: @Composable () -> Unit = {
    Text(stringResource(Strings.pushItemCreateLabel))
  }

  public var trailingIconComposable: @Composable RowScope.() -> Unit = {
    Text(stringResource(Strings.pushItemCreateButtonLabel))
  }
}
