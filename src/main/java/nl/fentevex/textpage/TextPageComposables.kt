package nl.fentevex.textpage

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState

/**
 * The trigger distance is passed straight through, so the caller decides how far a pull must go.
 */
object TextPageComposables {
    // Pull-to-refresh indicator that scales in while the page is dragged down
    val refreshIndicator: @Composable (SwipeRefreshState, Dp) -> Unit = { state, refreshTrigger ->
        SwipeRefreshIndicator(
            state = state,
            refreshTriggerDistance = refreshTrigger,
            scale = true,
        )
    }
}
