/*
 * Compose title header for the bulletin detail page, built on TextPageScreenView. The screen sets
 * item and the three click callbacks. Because item is backed by Compose state, setting it
 * recomposes the header, which reports user actions back through those callbacks.
 */
package bulletin2

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.core.AppSpacing
import app.theme.AppTheme
import app.content.Member
import nl.fentevex.textpage.TextPageScreenView

open class BulletinItemDetailView(context: Context, lifecycleOwner: LifecycleOwner) :
  TextPageScreenView(context, lifecycleOwner, true) {

  /**
   * Starts empty, so the header block is skipped until the screen binds an item.
   */
  private val itemState: MutableState<Bulletin?> = mutableStateOf(null)
  var item: Bulletin? by itemState

  /* screen content related listeners */
  var onHeaderClicked: (Bulletin.Owner) -> Unit = {}
  var onDeleteClicked: () -> Unit = {}
  var onAuthorClicked: (Member) -> Unit = {}

  @Composable
  override fun renderTitleHeader() {
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .padding(
          start = AppSpacing.horizontal,
          top = 18.dp,
          end = AppSpacing.horizontal,
          bottom = 10.dp,
        )
    ) {
      // Only the item header waits for an item; the spacer and title below are drawn either way.
      item?.let {
        BulletinItemHeader(
          item = it,
          onHeaderClicked = { onHeaderClicked(it.owner) },
          onDeleteClicked = { onDeleteClicked() },
          onAuthorClicked = { it.user?.let(onAuthorClicked) }
        )
      }

      Spacer(Modifier.height(15.dp))

      Text(
        text = title,
        style = AppTheme.typography.headline,
      )
    }
  }
}
