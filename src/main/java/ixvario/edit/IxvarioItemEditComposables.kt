/*
 * Holds composable lambdas for the ixvario item edit screen: a button label, a pull-to-refresh
 * indicator and a padded row for a lazy list. Each is exposed through a getter, so every read of
 * the property evaluates the getter instead of returning a stored field.
 */
package ixvario.edit

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.R
import androidx.compose.foundation.layout.RowScope
import app.compose.drawEmptyText
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState

object IxvarioItemEditComposables {
    val zmButtonContent: (@Composable (RowScope.() -> Unit))
        get() = {
            Text(stringResource(R.string.ixvario_item_edit_button))
        }

    /**
     * The caller supplies the refresh state and trigger distance, and scale = true makes the
     * indicator grow as it is pulled.
     */
    val sliderContent: (@Composable (SwipeRefreshState, Dp) -> Unit)
        get() = { state, refreshTrigger ->
            SwipeRefreshIndicator(
                state = state,
                refreshTriggerDistance = refreshTrigger,
                scale = true
            )
        }

    /**
     * The row fills the list's width with 20 dp of padding on every side.
     */
    val rowContent: (@Composable LazyItemScope.() -> Unit)
        get() = {
            drawEmptyText(
                modifier = Modifier.fillMaxWidth()
                    .padding(20.dp)
            )
        }
}
