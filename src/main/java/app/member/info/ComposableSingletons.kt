/*
 * Holds composable lambdas for the member detail screen, created once because they are object
 * properties. One draws the swipe-refresh indicator, scaled as the user pulls toward the given
 * trigger distance. Two others render localized button labels inside a row.
 */
package app.member.info

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import app.R
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState

internal object ComposableSingletons {
    // Pull-to-refresh indicator that scales while being pulled
    val MemberDetailLambda1: @Composable (SwipeRefreshState, Dp) -> Unit = { state, refreshTrigger ->
        SwipeRefreshIndicator(
            state = state,
            refreshTriggerDistance = refreshTrigger,
            scale = true,
        )
    }

    // Button label contents
    val MemberDetailLambda2: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.member_detail_primary_action))
    }
    /**
     * Works like the primary label but reads the secondary action string.
     */
    val MemberDetailLambda3: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.member_detail_secondary_action))
    }
}
