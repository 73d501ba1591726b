package dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.core.AppConfig
import app.resources.Strings
import app.theme.AppTheme
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState

/**
 * Cached references to common Composable lambdas used in the dashboard screen.
 *
 * Each lambda is defined once and reused wherever it is passed as a parameter.
 */
internal object DashboardScreenComposables {

    /**
     * Swipe-to-refresh indicator that scales while being pulled.
     */
    val topBarBackground: @Composable (SwipeRefreshState, Dp) -> Unit = { state, trigger ->
        SwipeRefreshIndicator(
            state = state,
            refreshTriggerDistance = trigger,
            scale = true,
            refreshingOffset = 20.dp
        )
    }

    /**
     * Dashboard title from the app configuration,
     * falling back to the bundled string when it is not set.
     */
    val topBarLeading: @Composable () -> Unit = {

        val title = AppConfig.instance.getString { dashboardTitle }
        Text(title ?: stringResource(Strings.dashboardTitle))
    }

    /**
     * Label content of a text button.
     */
    val topBarTrailing: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(Strings.topBarAction),
            style = AppTheme.typography.body.copy(
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 16.sp
            )
        )
    }
}
