/*
 * Shows a screen that puts either a swipe-refresh list or a map view in a full-size box, with a
 * floating button that switches between the two. The Compose state fields drive what is drawn.
 * showMap picks list or map. The button appears only while items or mapItems has entries.
 * extraBottomPadding raises the content box, the button and the list's bottom content padding.
 * Clicks on back, search, cells and the toggle go to assignable callback properties or to
 * base-class handlers.
 */
package ixvario.houses

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import ixvario.Ixvario
import app.compose.ImageTextSubtitleCellWithDivider
import app.compose.NavigationBackButton
import app.compose.NavigationSearchButton
import app.compose.ZMTopAppBarAndStatusBar
import app.core.AppSpacing
import app.resources.IconIds
import app.resources.Strings
import app.util.paddingBottomNavBarsWithImeComparedToWindow
import com.mapbox.maps.MapView
import nl.fentevex.base.screens.base.BaseListScreenView

class HousesScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner
) : BaseListScreenView(
    context,
    lifecycleOwner
) {

    // region Local variables

    val mapView =
        MapView(
            context
        )
    /**
     * Read during composition, so changing it recomposes the box and swaps list and map; it starts
     * as false, so the list shows first.
     */
    var showMap by mutableStateOf(
        false
    )

    /**
     * Only checked for emptiness here, which keeps the toggle visible when the map has entries but
     * the list is empty.
     */
    var mapItems: SnapshotStateList<Ixvario> =
        mutableStateListOf()

    /**
     * Kept as MutableState so composables reading its value recompose when it changes; it starts
     * at 0.dp.
     */
    val extraBottomPadding: MutableState<Dp> =
        mutableStateOf(
            0.dp
        )


    // endregion

    // region Events

    var onSwitchedMapView: () -> Unit = {}
    /**
     * Does nothing by default; the top-bar search button calls whatever lambda is assigned here at
     * click time.
     */
    var onSearchActionClicked: () -> Unit = {

    }

    // endregion


    override @Composable fun renderTopBarAndStatusBar() {
        // The title comes from the base class's title, and the back button forwards to
        // onBackButtonClicked.
        ZMTopAppBarAndStatusBar (
            title = {
                Text(
                    title
                )
            },
            navigationIcon = {
                NavigationBackButton {
                    onBackButtonClicked(
                    )
                }
            },
            actions = {
                NavigationSearchButton {
                    onSearchActionClicked()
                }
            }
        )
    }

    override @Composable fun renderContent() {
        // TopStart places the list or map at the box's origin; the button sets its own BottomEnd
        // alignment.
        Box(
            Modifier
                .fillMaxSize()
                .paddingBottomNavBarsWithImeComparedToWindow(
                    extraBottomPadding
                )
            ,
            Alignment.TopStart,
        ) {
            if (showMap) {
                // The factory returns the stored mapView, so switching back to the map reuses the
                // same MapView instance each time.
                AndroidView(
                    factory = { mapView },
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                // In list mode the base class draws its swipe-refresh list, and the map view
                // leaves the composition.
                super.renderSwipeRefreshAndList()
            }

            // The switch button is only shown when there is something to show in the list or on the map
            val isSwitchButtonVisible by remember {
                // Recomputed only when items or mapItems change, and it only triggers
                // recomposition when the boolean result flips.
                derivedStateOf {
                    items.isNotEmpty() || mapItems.isNotEmpty()
                }
            }

            // The scale animations run whenever isSwitchButtonVisible changes, and BottomEnd pins
            // the button in the box's corner.
            AnimatedVisibility(
                isSwitchButtonVisible,
                Modifier.align(Alignment.BottomEnd),
                enter = scaleIn(),
                exit = scaleOut(),
            ) {
                FloatingActionButton(
                    {
                        // The flag flips before onSwitchedMapView runs, so the callback already
                        // sees the new showMap value.
                        showMap = !showMap
                        onSwitchedMapView(
                        )
                    },
                    Modifier
                        .align(Alignment.BottomEnd)
                        .padding(AppSpacing.horizontal, AppSpacing.vertical)
                        .padding(bottom = extraBottomPadding.value)
                ) {
                    // The icon and its description name the other mode: while the map shows, they
                    // offer the list.
                    Icon(
                        painterResource(
                            if (showMap) IconIds.switchToList else IconIds.switchToMap
                        ),
                        stringResource(
                            if (showMap) Strings.switchToList else Strings.switchToMap
                        )
                    )
                }
            }
        }
    }

    override @Composable fun renderCell(
        i: Int
    ) {
        // Every entry in items must be an Ixvario, or this cast throws.
        val item =
            this@HousesScreenView
                .items
                .get(
                    i
                ) as Ixvario
        val isSecondLastItem =
            i >= (this
                .items
                .size - 1)
        // With 5 items lastIndex is 4, so only the cell at i = 4 leaves out its bottom divider.
        val isLastItem =
            i == (this
                .items
                .lastIndex)
        ImageTextSubtitleCellWithDivider(
            showTopDivider = false,
            image = item
                .imageUrl,
            title = item
                .title,
            subtitle = item
                .subtitle,

            showBottomDivider = !isLastItem
        ) {
            // A click on the cell passes the same Ixvario instance to the base class's
            // onItemClicked.
            this@HousesScreenView
                .onItemClicked(
                    item
                )
        }
    }

    /**
     * Only the bottom side is nonzero; it reads extraBottomPadding.value during composition, so
     * the list's end padding follows that state.
     */
    override @Composable fun lazyListContentPadding(
    ) = PaddingValues(
        0.dp,
        0.dp,
        0.dp,
        this
            .extraBottomPadding
            .value
    )
}
