package photoalbums

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.LifecycleOwner
import app.compose.ImageTextSubtitleCellWithDivider
import app.compose.NavigationBackButton
import app.compose.NavigationManagerButtonIfNeeded
import app.compose.NavigationSearchButton
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.TopAppBarNotificationsButton
import app.core.AppConfig
import app.navigation.MainScreen
import androidx.compose.ui.graphics.Color
import nl.fentevex.base.screens.base.BaseListScreenView

class PhotoAlbumsScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner
) : BaseListScreenView(
    context,
    lifecycleOwner
) {
    // Possible actions that the PhotoAlbumsScreenView can perform
    var onNotificationsActionClicked: () -> Unit = { /* no-op */ }
    /**
     * Defaults are no-ops, so taps do nothing until a callback is assigned.
     */
    var onSearchActionClicked: () -> Unit = { /* no-op */ }
    var onManagerActionClicked: () -> Unit = { /* no-op */ }

    // Determines whether the manager and search action buttons are shown in the top app bar
    var showSearchAction: Boolean by mutableStateOf(false)

    /**
     * showSearchAction is Compose state, so toggling it recomposes the bar and shows or hides both
     * end actions together.
     */
    @Composable
    override fun renderTopBarAndStatusBar() {
        // Renders the top app bar with the appropriate buttons
        ZMTopAppBarAndStatusBar(
            title = { Text(text = title) },
            // Render a back button, a notifications button or no navigation icon at all
            navigationIcon = if (showBackButton) {
                // Back button
                {
                    NavigationBackButton(onClick = {
                        onBackButtonClicked()
                    })
                }
            } else if (AppConfig.partSettings.notificationsEnabled) {
                // Notifications button
                {
                    // The click lambda reads the callback var when tapped, so reassigning it later
                    // takes effect without recomposition.
                    TopAppBarNotificationsButton(
                        count = MainScreen.unreadCount(),
                        onClick = { onNotificationsActionClicked() }
                    )
                }
            } else {
                // Back button takes precedence over notifications; with neither, the bar shows no
                // navigation icon.
                null
            },
            actions = {
                // End actions: manager and search
                if (showSearchAction) {
                    // Manager button
                    NavigationManagerButtonIfNeeded(
                        onClick = { onManagerActionClicked() }
                    )

                    // Search button
                    NavigationSearchButton(
                        onClick = { onSearchActionClicked() }
                    )
                }
            }
        )
    }

    /**
     * index must lie in 0..items.lastIndex, or the lookup throws.
     */
    @Composable
    override fun renderCell(index: Int) {
        // Data for cell with given index
        val item = items[index] as PhotoAlbum

        val itemModifier = Modifier
            .fillMaxWidth()
            .background(Color.White)

        Column(
            modifier = itemModifier
        ) {
            // Both flags compare index with items.lastIndex, so the margin and the divider appear
            // together and only on the final row; with 3 items, only index 2 gets them.
            ImageTextSubtitleCellWithDivider(
                showTopDivider = false,
                image = item.imageUrl,
                title = item.title,
                subtitle = item.displayDate,
                showBottomDivider = index == items.lastIndex,
                onClick = { onItemClicked(item) }
            )
        }
    }
}
