/*
 * A list screen built on BaseListScreenView that adds a search bar above the list, a hint for
 * queries that are too short, and a select button below it. The search bar writes each
 * TextFieldValue into searchTextState, and renderContent reads it back to choose between the hint
 * and the base list. searchTextFlow gives outside collectors only the text edits, as strings.
 * renderCell marks items as checked by matching ids against selectedItems, and the host supplies
 * onSelectClicked, which the button runs while isYearsEnabled is false.
 */
package app.almanac.select

import ixvario.Ixvario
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.LifecycleOwner
import app.compose.ClearFocusIfKeyboardCloses
import app.compose.DefaultListCell
import app.compose.DefaultListCellCheckmark
import app.compose.DefaultListCellImage
import app.compose.ListCellText
import app.compose.ListCellWithDivider
import app.compose.ZMButton
import app.compose.searchBar
import app.core.AppSpacing
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import app.util.buttonPadding
import app.util.clickableRipple
import nl.fentevex.base.screens.base.BaseListScreenView
import app.R
import app.theme.AppTheme

class PersonalGroupEditListScreenView(context: Context, lifecycleOwner: LifecycleOwner) :
    BaseListScreenView(context, lifecycleOwner) {
    /**
     * Backed by Compose state, so toggling isYearsEnabled recomposes and shows or hides the select
     * button.
     */
    private val yearsEnabledState: MutableState<Boolean> = mutableStateOf(false)
    var isYearsEnabled: Boolean
        get() = yearsEnabledState.value
        set(value) {
            yearsEnabledState.value = value
        }

    /**
     * A snapshot list, so changes recompose the cells that read it; renderCell matches entries by
     * id, so any entry with the same id counts as selected and supplies the yearRange shown.
     */
    val selectedItems: SnapshotStateList<Ixvario> = mutableStateListOf()

    /**
     * Holds the whole TextFieldValue so the cursor and selection persist across recompositions; it
     * starts with empty text.
     */
    private val searchTextState = MutableStateFlow(TextFieldValue(""))
    /**
     * drop(1) skips the value that is current when collection starts. Typing "a", then "ab", then
     * moving the cursor emits "a" and "ab" and nothing for the cursor move.
     */
    var searchTextFlow: Flow<String> = MappedTextFlow(
        searchTextState.distinctUntilChanged { old, new ->
            // Only text changes count, not selection or composition changes
            old.text.contentEquals(new.text)
        }.drop(1)
    )

    /**
     * Focus is kept in Compose state so the minimum-length hint appears and disappears as the bar
     * gains or loses focus.
     */
    private val searchBarFocusedState = mutableStateOf(false)
    private var isSearchBarFocused: Boolean
        get() = searchBarFocusedState.value
        set(value) {
            searchBarFocusedState.value = value
        }

    /**
     * While the bar is focused, a query such as "a" (length 1 < 2) shows the hint instead of the
     * list.
     */
    val minQueryLength = 2

    @Composable
    override fun renderContent() {
        // Recomposes on every TextFieldValue change, including cursor-only moves, which
        // searchTextFlow filters out.
        val searchText = searchTextState.collectAsState().value
        val focusManager = LocalFocusManager.current

        ClearFocusIfKeyboardCloses()

        // SpaceBetween with the weighted middle Box keeps the bar at the top and the button at the
        // bottom, and imePadding lifts them above the keyboard.
        Column(
            verticalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxSize().imePadding().clickableRipple(indication = null) {
                // Tapping outside the search bar drops its focus
                focusManager.clearFocus()
            }
        ) {
            Box(
                modifier = Modifier.padding(horizontal = AppSpacing.horizontalPadding, vertical = AppSpacing.verticalPadding)
            ) {
                searchBar(
                    modifier = Modifier.onFocusChanged { state ->
                        isSearchBarFocused = state.isFocused
                    },
                    hint = stringResource(R.string.search_hint),
                    value = searchText,
                    onValueChange = { newt ->
                        searchTextState.value = newt
                    }
                )
            }

            // weight(1f) gives the list or the hint all the height left between the bar and the
            // button.
            Box(modifier = Modifier.weight(1f)) {
                val query = searchText.text
                val lengthOfQueryTooShort = query.length < minQueryLength
                // A focused bar holding "a" shows the hint, and an unfocused bar with the same
                // text shows the list.
                val showSearchHint = isSearchBarFocused && lengthOfQueryTooShort

                Crossfade(targetState = showSearchHint, label = "showSearchHint Crossfade") {
                    if (it) {
                        Text(
                            modifier = Modifier.fillMaxWidth(),
                            text = stringResource(R.string.search_min_length_hint),
                            style = AppTheme.typography.body,
                            color = AppTheme.colors.textSecondary,
                            fontStyle = FontStyle.Italic,
                            textAlign = TextAlign.Center
                        )
                    } else {
                        // The base list is drawn only when the hint is hidden.
                        super.renderContent()
                    }
                }
            }
            if (!isYearsEnabled) {
                // The != true check treats a null refresh state as not refreshing, so the button
                // is disabled only while refreshing or when the list is empty.
                val selectEnabled = isRefreshing() != true && items.isNotEmpty()

                ZMButton(
                    onClick = { onSelectClicked() },
                    modifier = Modifier.buttonPadding(),
                    enabled = selectEnabled
                ) {
                    Text(text = stringResource(R.string.select))
                }
            }
        }
    }

    /**
     * Keys cells by item id so Compose keeps each cell's state with its item when the order
     * changes; getOrNull returns null past the end of the list.
     */
    override fun getLazyListKeyFunc(): ((Int) -> Any)? =
        { idx ->
            // Falls back to the index when the item or its id is missing
            (items.getOrNull(idx) as Ixvario?)?.id ?: idx.toString()
        }

    @Composable
    override fun renderCell(i: Int) {
        val item = items[i] as Ixvario

        // Keyed on a fresh copy of the list, so the id lookup reruns whenever the selection
        // changes, and reading the list subscribes this cell to those changes.
        val selectedItem = remember(selectedItems.toList()) {
            selectedItems.firstOrNull { it.id == item.id }
        }

        // With a single item, isFirst and isLast are both true, so the divider wrapper gets both
        // alignments.
        val isFirst = (i == 0)
        val isLast = (i == items.size - 1)
        val isChecked = selectedItem != null

        ListCellWithDivider(bottomAlign = isLast, topAlign = isFirst) {
            DefaultListCell(
                onClick = { onItemClicked(item) },
                topContent = { DefaultListCellImage(imageUrl = item.imageUrl) },
                middleContent = { ListCellText(Modifier.weight(1f), item.title, selectedItem?.yearRange) },
                bottomContent = { if (isChecked) DefaultListCellCheckmark() }
            )
        }
    }

    /**
     * A no-op by default until the host assigns a handler.
     */
    var onSelectClicked: () -> Unit = {}

    @Composable
    override fun lazyListContentPadding(): PaddingValues {
        // Adds bottom padding equal to the navigation bar inset so the last cell can scroll clear
        // of the bar.
        return WindowInsets.navigationBars.asPaddingValues()
    }

    /**
     * Works like map { it.text }: it wraps the downstream collector so each TextFieldValue from
     * the source reaches it as plain text.
     */
    class MappedTextFlow(private val source: Flow<TextFieldValue>) : Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
            source.collect(MappedTextCollector(collector))
        }

        class MappedTextCollector(private val collector: FlowCollector<String>) : FlowCollector<TextFieldValue> {
            override suspend fun emit(value: TextFieldValue) {
                collector.emit(value.text)
            }
        }
    }
}
