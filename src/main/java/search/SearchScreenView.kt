/*
 * Builds a Compose search screen with a back button, a search bar and a result list, all driven by
 * state that the owning code sets from outside. Each keystroke goes into searchTextState.
 * searchTextFlow hands the query text back to the owner, which is expected to fill searchResults,
 * isRefreshing and showEmptyTextView in response. The composition reads those Compose states
 * directly, so assigning them redraws the screen. Calendar results use the local date cell, other
 * results use the shared image cell, and taps on either go out through onItemClick.
 */
package search

import android.content.Context
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.compose.ClearFocusIfKeyboardCloses
import app.compose.ImageTextSubtitleCellWithDivider
import app.compose.NavigationBackButton
import app.compose.ZMTopAppBar
import app.compose.ZMAlertForHandler
import app.compose.drawEmptyText
import app.compose.searchBar
import app.core.AppSpacing
import app.core.DialogState
import app.resources.IconIds
import app.resources.Strings
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.ShadowGravity
import app.util.conditional
import app.util.paddingBottomImeComparedToWindow
import app.util.shadowWithGravity
import calendar.CalendarDateView
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import nl.fentevex.base.screens.base.ComposeScreenView
import java.time.OffsetDateTime

class SearchScreenView(context: Context, lifecycleOwner: LifecycleOwner) : ComposeScreenView(context, lifecycleOwner) {

    private val searchTextState = MutableStateFlow(TextFieldValue(""))
    /**
     * distinctUntilChanged compares only the text, so cursor or selection moves inside
     * TextFieldValue do not re-emit. drop(1) skips the StateFlow's initial empty value. For
     * example, typing "a", then "b", then moving the cursor emits "a" and "ab" only.
     */
    var searchTextFlow: Flow<String> = searchTextState.distinctUntilChanged { old, new -> old.text contentEquals new.text }.drop(1).map { it.text }

    private var alertHandlerState: MutableState<DialogState?> = mutableStateOf(null)
    /**
     * Assigning a DialogState draws its alert over the screen while its isVisible is true. Null
     * draws nothing.
     */
    var alertHandler: DialogState? by alertHandlerState

    /**
     * Adding, removing or replacing elements through this list triggers recomposition. The
     * property itself is not Compose state.
     */
    var searchResults: SnapshotStateList<SearchItem> = mutableStateListOf()

    private var refreshingState = mutableStateOf(false)
    var isRefreshing: Boolean by refreshingState

    private var showEmptyTextState = mutableStateOf(false)
    var showEmptyTextView: Boolean by showEmptyTextState

    var onBackButtonClicked: () -> Unit = {}
    var onItemClick: (SearchItem) -> Unit = {}

    /**
     * Queries shorter than this show the too-short hint, and the no-results text is suppressed for
     * them.
     */
    val minQueryLength = 2

    init {
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setupView(composeView)

        composeView.setContent {
            AppThemeForSystem {
                Column(
                    modifier = Modifier.fillMaxSize()
                ) {
                    ZMTopAppBar(
                        title = {},
                        navigationIcon = { NavigationBackButton { onBackButtonClicked() } },
                    )

                    // Collecting as state feeds every change back into the bar, including cursor
                    // moves that searchTextFlow filters out.
                    val inputText: TextFieldValue by searchTextState.collectAsState()

                    searchBar(
                        modifier = Modifier.padding(horizontal = AppSpacing.horizontalPadding, vertical = AppSpacing.verticalPadding),
                        value = inputText,
                        onValueChange = { searchTextState.value = it },
                    )

                    // The accompanist state is updated from isRefreshing on each recomposition, so
                    // the spinner mirrors what the owner sets.
                    val swipeRefreshState = rememberSwipeRefreshState(isRefreshing)

                    // Only shows the refresh indicator; pulling to refresh is disabled
                    SwipeRefresh(
                        state = swipeRefreshState,
                        onRefresh = {},
                        modifier = Modifier.fillMaxSize().paddingBottomImeComparedToWindow(),
                        swipeEnabled = false,
                    ) {
                        // The hint needs both a short query and an empty list. With "a" typed and
                        // results from an earlier query still present, it stays hidden.
                        AnimatedVisibility(visible = inputText.text.length < minQueryLength && searchResults.isEmpty(), enter = fadeIn(), exit = fadeOut()) {
                            drawEmptyText(
                                modifier = Modifier.fillMaxWidth().align(Alignment.CenterHorizontally),
                                text = stringResource(Strings.searchQueryTooShort),
                                style = AppTheme.typography.subtitle.copy(fontStyle = FontStyle.Normal),
                            )
                        }

                        // The no-results text waits until refreshing stops, so it never flashes
                        // during a search. The length check below keeps it blank for short
                        // queries, even if the owner leaves showEmptyTextView true.
                        AnimatedVisibility(visible = showEmptyTextView && isRefreshing.not(), enter = fadeIn(), exit = fadeOut()) {
                            if (inputText.text.length >= minQueryLength) {
                                drawEmptyText(
                                    modifier = Modifier.fillMaxWidth().align(Alignment.CenterHorizontally),
                                    text = stringResource(Strings.searchNoResults),
                                )
                            }
                        }

                        // The list is shown whenever it has items, whatever the current query
                        // length.
                        AnimatedVisibility(visible = searchResults.isNotEmpty()) {
                            Column {
                                Divider(color = AppTheme.colors.divider)

                                SearchResultsList()
                            }
                        }
                    }
                }

                ClearFocusIfKeyboardCloses()

                // Reading alertHandler here subscribes the composition to it, so assigning or
                // clearing it updates the dialog.
                alertHandler?.let { safeAlertState ->
                    if (safeAlertState.isVisible) {
                        ZMAlertForHandler(safeAlertState)
                    }
                }
            }
        }
    }

    @Composable
    private fun SearchResultsList() {
        // Navigation bar insets pad the list so the last row can scroll clear of the system bar.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = WindowInsets.navigationBars.asPaddingValues(),
        ) {
            // LazyColumn keys must be unique. Items without an id fall back to their index, so ids
            // must not repeat or collide with those indices.
            itemsIndexed(
                searchResults,
                key = { index, searchItem -> searchItem.id ?: index }
            ) { index, item ->

                if (item.itemType == SearchItemType.CALENDAR) {
                    // For three results, row 0 gets a top shadow, row 2 gets a bottom shadow and
                    // no divider, and rows 0 and 1 get indented dividers.
                    CalendarTextSubtitleCellWithDivider(
                        isLastItem = index >= searchResults.size - 1,
                        offsetDateTime = item.dateTime,
                        title = item.title,
                        addBottomPadding = index == searchResults.lastIndex,
                        addTopPadding = index == 0,
                        subtitle = item.subtitle,
                        onClick = { onItemClick(item) },
                    )
                } else {
                    // Dividers are drawn above the first row and below the last, closing the block
                    // at both ends.
                    ImageTextSubtitleCellWithDivider(
                        showTopDivider = index == 0,
                        image = item.imageUrl,
                        title = item.title,
                        subtitle = item.subtitle,
                        showBottomDivider = index == searchResults.lastIndex,
                        onClick = { onItemClick(item) },
                    )
                }
            }
        }
    }

    /**
     * Draws one calendar result as an 80dp row: a square date badge, a title with an optional
     * subtitle, and an arrow, which is shown by default when onClick is non-null. Below the row it
     * draws a divider unless addBottomPadding puts the bottom shadow there instead. With both
     * padding flags true, as for a single-result list, the cell gets top and bottom shadows and no
     * divider.
     */
    @Composable
    fun CalendarTextSubtitleCellWithDivider(
        isLastItem: Boolean,
        offsetDateTime: OffsetDateTime,
        title: String,
        addBottomPadding: Boolean = false,
        addTopPadding: Boolean = false,
        subtitle: String? = null,
        onClick: (() -> Unit)? = null,
        showArrow: Boolean = onClick != null,
    ) {
        // The conditional modifiers add shadows only at the edges of the list block, then the
        // white background fills the cell.
        val modifier =
            Modifier
                .fillMaxWidth()
                .conditional(addBottomPadding) {
                    shadowWithGravity(ShadowGravity.BOTTOM)
                }
                .conditional(addTopPadding) {
                    shadowWithGravity(ShadowGravity.TOP)
                }
                .background(Color.White)

        Column(modifier = modifier) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp)
                    .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
                    .padding(horizontal = AppSpacing.horizontalPadding, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically,

                ) {
                // matchHeightConstraintsFirst sizes the box from the row height. An 80dp row with
                // 7dp vertical padding gives a 66dp square, and the date view is centred inside
                // it.
                Box(modifier = Modifier.fillMaxHeight().aspectRatio(1f, matchHeightConstraintsFirst = true)) {
                    Box(modifier = Modifier.align(Alignment.Center)) {
                        CalendarDateView(offsetDateTime)
                    }
                }

                Spacer(modifier = Modifier.width(15.dp))

                // Weight gives the text all the width left after the badge, the spacer and the
                // optional arrow.
                Column(modifier = Modifier.weight(1f)) {
                    // A title that wraps onto two lines leaves only one line for the subtitle
                    var titleLineCount by remember { mutableStateOf(0) }

                    // onTextLayout stores the line count, and that state change recomposes the
                    // subtitle. The first pass sees 0 and allows two subtitle lines. A two-line
                    // title then cuts the subtitle to one line, keeping the text to at most three
                    // lines.
                    Text(
                        text = title,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        onTextLayout = { titleLineCount = it.lineCount },
                        style = AppTheme.typography.title,
                    )
                    // A null or empty subtitle draws nothing, leaving the title alone in the
                    // column.
                    if (!subtitle.isNullOrEmpty()) {
                        Text(
                            text = subtitle,
                            color = AppTheme.colors.textSecondary,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = if (titleLineCount >= 2) 1 else 2,
                            style = AppTheme.typography.subtitle,
                        )

                    }
                }

                // showArrow defaults to whether onClick exists, but a caller can override it
                // either way.
                if (showArrow) {
                    Spacer(modifier = Modifier.width(10.dp))

                    Image(
                        painter = painterResource(IconIds.arrow),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(AppTheme.colors.iconTint),
                    )
                }
            }

            if (!addBottomPadding) {
                // Inner rows get a divider indented to the text padding. The last row's divider
                // would span the full width, but that row normally takes the bottom shadow
                // instead.
                Divider(color = AppTheme.colors.divider, startIndent = if (!isLastItem) AppSpacing.horizontalPadding else 0.dp)
            }
        }
    }
}
