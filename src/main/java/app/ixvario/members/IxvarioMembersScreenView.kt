/*
 * Draws the members list in Compose. A top bar shows the title, a back button and a search button.
 * Each row shows a Member's image, full name and subtitle, and the last row has no bottom divider.
 * The bottom inset is shared through one MutableState: the list modifier receives it, and the
 * content padding reads its current value.
 */
package app.ixvario.members

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.compose.ImageTextSubtitleCellWithDivider
import app.compose.NavigationBackButton
import app.compose.NavigationSearchButton
import app.compose.ZMTopAppBarAndStatusBar
import app.content.Member
import app.util.paddingBottomNavBarsWithImeComparedToWindow
import nl.fentevex.base.screens.base.BaseListScreenView

class IxvarioMembersScreenView(context: Context, lifecycleOwner: LifecycleOwner) :
    BaseListScreenView(context, lifecycleOwner) {

    /**
     * Defaults to doing nothing until the screen assigns a handler in onAttach.
     */
    var onSearchActionClicked: () -> Unit = {}
    /**
     * Starts at zero and is the one state that both the list modifier and the content padding use.
     */
    val extraBottomPadding: MutableState<Dp> = mutableStateOf(0.dp)

    @Composable
    override fun renderTopBarAndStatusBar() {
        ZMTopAppBarAndStatusBar(
            title = {
                Text(
                    title
                )
            },
            navigationIcon = {
                NavigationBackButton {
                    onBackButtonClicked()
                }
            },
            actions = {
                NavigationSearchButton {
                    // The property is read at click time, so a handler assigned after composition
                    // still takes effect.
                    onSearchActionClicked()
                }
            }
        )
    }

    @Composable
    override fun renderCell(i: Int) {
        // The cast assumes the screen filled items only with Member objects.
        val item = items[i] as Member
        // With five items lastIndex is 4, so only the row at index 4 drops its bottom divider.
        val isLastListItem = i == items.lastIndex
        ImageTextSubtitleCellWithDivider(
            showTopDivider = false,
            image = item.imageUrl,
            title = item.fullName,
            subtitle = item.subtitle,
            showBottomDivider = !isLastListItem
        ) {
            onItemClicked(item)
        }
    }

    // Extra bottom padding is applied inside the list content
    @Composable
    override fun lazyListContentPadding(): PaddingValues =
        PaddingValues(
            bottom = extraBottomPadding.value
        )

    /**
     * The MutableState itself is passed in, not its current value, so the same object that the
     * content padding reads is shared.
     */
    override fun Modifier.lazyListModifier(): Modifier =
        paddingBottomNavBarsWithImeComparedToWindow(
            extraBottomPadding
        )
}
