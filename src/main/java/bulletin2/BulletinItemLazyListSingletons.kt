/*
 * Keeps one shared composable lambda that renders EmptyView with default arguments.
 */
package bulletin2

import androidx.compose.runtime.Composable
import app.compose.EmptyView

internal object BulletinItemLazyListSingletons {
  internal val `lambda-1`: @Composable () -> Unit = {
    EmptyView()
  }
}
