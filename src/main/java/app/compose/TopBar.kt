package app.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A top bar with the status bar above it, showing [title] and, when given, [actions] at the end.
 */
@Composable
fun TopBar(
    modifier: Modifier = Modifier,
    title: @Composable () -> Unit = {},
    actions: (@Composable RowScope.() -> Unit)? = null,
) {
    ZMTopAppBarAndStatusBar(
        modifier = modifier,
        title = title,
        actions = actions ?: {}
    )
}
