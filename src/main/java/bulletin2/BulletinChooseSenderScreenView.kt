/*
 * Draws the sender picker in Compose: a top bar, a pull-to-refresh list of senders, a Save button,
 * and overlays for loading and alerts. selectedSender and isLoading are Compose state, so setting
 * them from outside redraws the content. selectedSender decides both which cell shows as selected
 * and whether Save is enabled. Taps on a cell go through onItemClicked, and Save goes through the
 * onSaveClicked callback.
 */
package bulletin2

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.LifecycleOwner
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import app.compose.ImageTextSubtitleCellWithDivider
import app.compose.NavigationBackButton
import app.compose.ZMTopAppBarAndStatusBar
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.compose.AnimatedLoaderOverlay
import androidx.compose.ui.graphics.Color
import app.util.android.StringResolver
import app.util.buttonPadding
import nl.fentevex.base.screens.base.BaseListScreenView
import app.resources.Strings
import app.theme.AppThemeForSystem

class BulletinChooseSenderScreenView(context: Context, lifecycleOwner: LifecycleOwner) :
    BaseListScreenView(context, lifecycleOwner) {

    /**
     * Defaults to a no-op, so Save does nothing until a callback is assigned.
     */
    var onSaveClicked: () -> Unit = {}

    /**
     * Null keeps Save disabled. Cells match the selection by id, so a different instance with the
     * same id still shows as selected.
     */
    var selectedSender: BulletinSender? by mutableStateOf(null)

    var isLoading: Boolean by mutableStateOf(false)

    init {
        composeView.setContent {
            AppThemeForSystem {
                Column(Modifier.fillMaxSize()) {
                    ZMTopAppBarAndStatusBar(
                        title = {
                            Text(title)
                        },
                        navigationIcon = {
                            NavigationBackButton {
                                onBackButtonClicked()
                            }
                        }
                    )

                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1.0f)
                            .background(MaterialTheme.colorScheme.background)
                    ) {
                        // The refresh indicator follows isRefreshing() on each recomposition, and
                        // pulling down calls onRefreshPulled.
                        SwipeRefresh(state = rememberSwipeRefreshState(isRefreshing()), onRefresh = {
                            onRefreshPulled()
                        }) {
                            renderLazyList()
                            renderEmptyState()
                        }
                    }

                    // Enabled only while a sender is selected, so this button never calls
                    // onSaveClicked with nothing selected.
                    ZMButton(
                        modifier = Modifier.buttonPadding(),
                        enabled = selectedSender != null,
                        onClick = { onSaveClicked() }
                    ) {
                        Text(StringResolver.resolve(LocalContext.current, Strings.save))
                    }
                }

                // The overlay loader is animated over ALL other elements.
                AnimatedLoaderOverlay(this@BulletinChooseSenderScreenView.isLoading)

                // Show an alert above everything else.
                if (alertHandler?.isVisible == true) {
                    // Drawn only when alertHandler exists and is visible, and the !! depends on
                    // the check just above it.
                    ZMAlertForHandler(alertHandler!!)
                }
            }
        }
    }

    @Composable
    override fun renderCell(position: Int) {
        // Assumes every entry in items is a BulletinSender; any other type throws a
        // ClassCastException here.
        val sender = items[position] as BulletinSender

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // For example, if selectedSender is null, the let yields null, and null == true is
                // false, so no cell is marked selected.
                val selected = selectedSender?.let {
                    sender.id == it.id
                } == true

                // The bottom divider is drawn only at the last position. With three senders, only
                // position 2 shows it. A tap passes this sender to onItemClicked.
                ImageTextSubtitleCellWithDivider(
                    showTopDivider = false,
                    image = sender.description,
                    title = sender.title,
                    showCheckmark = true,
                    selected = selected,
                    subtitle = sender.subtitle,
                    showBottomDivider = position == items.lastIndex,
                    onClick = {
                        onItemClicked(sender)
                    }
                )
            }
        }
    }
}
