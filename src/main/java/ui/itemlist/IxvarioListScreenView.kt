/*
 * Renders Ixvario entries under a top bar that has a back button and a search button. Taps on a
 * row go to onItemClicked. Bottom space for the navigation bar and keyboard comes from one shared
 * state: lazyListModifier passes it on, and lazyListContentPadding turns it into bottom content
 * padding.
 */
package ui.itemlist

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Text
import app.compose.NavigationBackButton
import app.compose.NavigationSearchButton
import app.compose.ImageTextSubtitleCellWithDivider
import app.compose.ZMTopAppBarAndStatusBar
import app.util.paddingBottomNavBarsWithImeComparedToWindow
import ixvario.Ixvario
import nl.fentevex.base.screens.base.BaseListScreenView

class IxvarioListScreenView(context: Context, lifecycleOwner: LifecycleOwner) : BaseListScreenView(context, lifecycleOwner){

    /**
     * Defaults to a no-op, so tapping search does nothing until the owner assigns a handler.
     */
    var onSearchActionClicked: () -> Unit = {}

    /**
     * Starts at zero, so the list has no extra bottom padding until this state changes.
     */
    val extraBottomPadding = mutableStateOf(0.dp)


    @Composable
    override fun renderTopBarAndStatusBar() {
        ZMTopAppBarAndStatusBar(
            title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            navigationIcon = { NavigationBackButton(onClick = { onBackButtonClicked() }) },
            actions = { NavigationSearchButton(onClick = { onSearchActionClicked() }) }
        )
    }

    @Composable
    override fun renderCell(index: Int) {
        // Throws ClassCastException if the list holds anything other than Ixvario.
        val item = items[index] as Ixvario
        val isLastItem = index == items.lastIndex

        ImageTextSubtitleCellWithDivider(
            showTopDivider = false,
            hideImage = false,
            title = item.displayTitle ?: item.title,
            subtitle = item.subtitle,
            image = item.imageUrl,
            showBottomDivider = isLastItem
        ) {
            onItemClicked(item)
        }
    }


    /**
     * Reads the state that lazyListModifier hands to paddingBottomNavBarsWithImeComparedToWindow, so both
     * use the same value.
     */
    @Composable
    override fun lazyListContentPadding(): PaddingValues {
        return PaddingValues(bottom = extraBottomPadding.value)
    }

    override fun Modifier.lazyListModifier(): Modifier {
        return paddingBottomNavBarsWithImeComparedToWindow(extraBottomPadding)
    }

}
