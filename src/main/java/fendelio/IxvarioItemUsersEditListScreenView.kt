/*
 * Shows a searchable list of users on top of BaseListScreenView's list rendering. Typed text goes
 * into one MutableStateFlow, which both drives the search bar and feeds searchTextFlow for outside
 * collectors. The search bar's focus is kept in Compose state. While the bar is focused and the
 * query is shorter than minQueryLength, a centred hint takes the place of the inherited list. Each
 * cell casts the base class's items to EditIxvarioItemUser, so items must hold only that type.
 */
package fendelio

import app.almanac.EditIxvarioItemUser
import android.content.Context
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.LifecycleOwner
import app.compose.CheckBox
import app.compose.ClearFocusIfKeyboardCloses
import app.compose.DefaultListCell
import app.compose.DefaultListCellImage
import app.compose.ListCellTitleSubtitleAdminLabel
import app.compose.ListCellWithDivider
import app.compose.searchBar
import app.core.AppSpacing
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import app.util.clickableRipple
import nl.fentevex.base.screens.base.BaseListScreenView
import app.R
import app.theme.AppTheme

/**
 * The [IxvarioItemUsersEditListScreenView] is a [BaseListScreenView] that lists the users of an ixvario item
 * and lets them be searched with a search bar.
 */
class IxvarioItemUsersEditListScreenView(context: Context, lifecycleOwner: LifecycleOwner) : BaseListScreenView(context, lifecycleOwner) {

    /**
     * Holds the whole TextFieldValue, both text and selection, so the search bar keeps its cursor
     * position. Only text changes reach searchTextFlow, because its distinctUntilChanged compares
     * text alone.
     */
    private val searchQueryState = MutableStateFlow(TextFieldValue(""))

    // Emits the search text on every change of the text, skipping the initial empty value
    var searchTextFlow: Flow<String> = searchQueryState
        .distinctUntilChanged { old, new -> old.text.contentEquals(new.text) }
        .drop(1)
        .map { it.text }

    /**
     * Kept as Compose state so that reading it in renderContent recomposes the screen when focus
     * changes.
     */
    private val searchBarFocused = mutableStateOf(false)
    private fun setSearchBarFocused(focused: Boolean) {
        searchBarFocused.value = focused
    }
    private fun isSearchBarFocused() = searchBarFocused.value
    /**
     * With the value 2, the hint shows for queries of length 0 or 1 while focused, and "ab" brings
     * the list back. Here it only chooses between the hint and the list. It does not limit what
     * searchTextFlow emits.
     */
    val minQueryLength = 2

    @Composable
    override fun renderContent() {
        val focusManager = LocalFocusManager.current
        // Collecting as state recomposes the screen on each keystroke, which updates both the
        // bar's value and the hint condition.
        val searchQuery by searchQueryState.collectAsState()

        ClearFocusIfKeyboardCloses()
        // A tap on the column clears focus, which sets searchBarFocused to false and brings the
        // list back. Passing a null indication means no ripple is drawn.
        Column(
            modifier = Modifier.fillMaxSize()
                .imePadding()
                .clickableRipple(
                    indication = null,
                    onClick = { focusManager.clearFocus() },
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){

            Box(
                modifier = Modifier.padding(
                    horizontal = AppSpacing.horizontalPadding(),
                    vertical = AppSpacing.verticalPadding()
                ),
                contentAlignment = Alignment.CenterStart
            ) {
                // Each edit is written back into searchQueryState, so the displayed value, the
                // hint condition and searchTextFlow all come from that one source.
                searchBar(
                    modifier = Modifier.onFocusChanged {
                        // This focus callback is the only writer of searchBarFocused, so it alone
                        // switches the Crossfade into and out of the hint.
                        setSearchBarFocused(it.isFocused)
                    },
                    hint = stringResource(R.string.search_users_label),
                    value = searchQuery,
                    onValueChange = { searchQueryState.value = it }
                )
            }

            // weight(1f) gives this area all of the column's height left below the search bar.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.CenterStart
            ) {
                // Shows a hint while the search bar is focused and the query is still too short
                Crossfade(
                    targetState = isSearchBarFocused() && searchQuery.text.length < minQueryLength,
                    label = "showSearchHint Crossfade"
                ) { state ->
                    when (state) {
                        true ->
                            Text(
                                modifier = Modifier.fillMaxWidth(),
                                color = AppTheme.colors.text,
                                style = AppTheme.typography.body,
                                fontStyle = FontStyle.Italic,
                                textAlign = TextAlign.Center,
                                text = stringResource(R.string.search_users_hint)
                            )

                        // Falls back to the base class's list rendering, which calls renderCell
                        // for each item.
                        false ->
                            super.renderContent()
                    }
                }
            }
        }
    }

    /**
     * Uses the user's id as the lazy list key and falls back to the index as a string. For
     * example, an index past the end gives the key "5" for index 5. A non-null item of another
     * type makes the cast throw.
     */
    override fun getLazyListKeyFunc(): ((index: Int) -> Any)? {
        return { index ->
            (items.getOrNull(index) as EditIxvarioItemUser?)?.id ?: index.toString()
        }
    }

    /**
     * Insets the list content by the navigation bar height, so the last cell can scroll clear of
     * the system bar.
     */
    @Composable
    override fun lazyListContentPadding(): PaddingValues = WindowInsets.navigationBars.asPaddingValues()

    @Composable
    override fun renderCell(index: Int) {
        // A hard cast, so an item of any other type throws here.
        val item = items[index] as EditIxvarioItemUser
        // Keyed on a copy of items plus the index, so the flags are recomputed when the list
        // contents change. For example, with three items index 2 is last, and after one removal
        // index 1 becomes last.
        val isFirst = remember(items.toList(), index) { index == 0 }
        val isLast = remember(items.toList(), index) { index == items.lastIndex }

        // The first and last flags set the divider cell's top and bottom alignment. Tapping the
        // cell passes the item to onItemClicked, and the checkbox only shows isLinked.
        ListCellWithDivider(
            topAlign = isFirst,
            bottomAlign = isLast
        ) { DefaultListCell(
                onClick = { onItemClicked(item) },
                topContent = { DefaultListCellImage(imageUrl = item.imageUrl) },
                middleContent = {
                    ListCellTitleSubtitleAdminLabel(
                        modifier = Modifier.weight(1f),
                        title = item.fullName,
                        subtitle = item.subtitle,
                        isAdmin = item.isGroupAdmin,
                    )
                },
                bottomContent = { CheckBox(checked = item.isLinked) }
            )
        }
    }
}
