/*
 * A Compose-backed screen view that shows a two-column grid of image cards with titles under a top
 * app bar, with pull-to-refresh, an empty placeholder and an optional alert. The host writes
 * items, flags and callbacks, and every property is backed by Compose state, so assigning one
 * recomposes the screen. init sets the layout params, then calls setupView, then sets the content.
 * In the content, topBar and contentView stack in a Column, contentView wraps gridView in
 * SwipeRefresh, and gridView hands one shared font-size state to every cell so that an overflowing
 * title shrinks the titles in all cells.
 */
package ixvario

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleOwner
import app.compose.EmptyView
import app.compose.NavigationBackButton
import app.compose.NavigationManagerButtonIfNeeded
import app.compose.NavigationSearchButton
import app.compose.TopAppBarNotificationsButton
import app.compose.ZMAlertForHandler
import app.compose.ZMTopAppBarAndStatusBar
import app.core.AppConfig
import app.core.AppSpacing
import app.core.DialogState
import app.navigation.MainScreen
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.coloredShadow
import app.util.paddingBottomInsets
import app.util.withDensity
import app.util.applyOptions
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlinx.collections.immutable.toImmutableList
import nl.fentevex.base.screens.base.ComposeScreenView

/**
 * Open so subclasses can override how a cell, its image and its text are drawn while keeping the
 * grid, bar and refresh behaviour.
 */
open class IxvarioScreenView(context: Context, lifecycleOwner: LifecycleOwner) :
    ComposeScreenView(context, lifecycleOwner) {

    /**
     * Private state holders sit behind the public plain properties, so callers never handle
     * MutableState while composables still recompose on changes.
     */
    private val showBackButtonState = mutableStateOf(false)
    private val refreshingState = mutableStateOf(false)
    /**
     * A snapshot state list, so adding or removing entries recomposes the grid without any extra
     * notify call.
     */
    val items = mutableStateListOf<IxvarioEntry>()

    /**
     * Also decides the top bar: when true, the back button replaces the notifications button and
     * the manager action is hidden.
     */
    var showBackButton: Boolean
        get() {
            return showBackButtonState.value
        }
        set(value) {
            showBackButtonState.value = value
        }

    /**
     * The spinner shows this value, and the host owns it: pulling only calls onRefreshPulled, so
     * the host must set this to true and back to false.
     */
    var isRefreshing: Boolean
        get() {
            return refreshingState.value
        }
        set(value) {
            refreshingState.value = value
        }

    /**
     * Every callback defaults to a no-op, so a click before the host assigns one does nothing.
     */
    var onBackButtonClicked: () -> Unit = {}
    var onNotificationsActionClicked: () -> Unit = {}
    var onRefreshPulled: () -> Unit = {}
    var onSearchActionClicked: () -> Unit = {}
    var onManagerActionClicked: () -> Unit = {}
    var onItemClicked: (IxvarioEntry) -> Unit = {}

    /**
     * Null means no alert, and a non-null handler is drawn only while its isVisible is true.
     */
    private val alertHandlerState = mutableStateOf<DialogState?>(null)
    var alertHandler: DialogState?
        get() {
            return alertHandlerState.value
        }
        set(value) {
            alertHandlerState.value = value
        }

    init {
        // MATCH_PARENT in both directions makes the compose view fill whatever container the
        // screen is put in.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setupView(composeView)

        composeView.setContent {
            AppThemeForSystem {
                Column(Modifier.fillMaxSize()) {
                    topBar()
                    contentView()
                }

                // The null-safe check comes first, so the !! on the next line is reached only when
                // the handler was non-null in this composition.
                if (alertHandler?.isVisible == true) {
                    ZMAlertForHandler(alertHandler!!)
                }
            }
        }
    }

    // Main view
    @Composable
    private fun contentView() {
        // The remembered refresh state is rebuilt from isRefreshing on each recomposition, so the
        // spinner tracks the property and not the gesture alone.
        val swipeRefreshState = rememberSwipeRefreshState(isRefreshing)
        SwipeRefresh(
            state = swipeRefreshState,
            onRefresh = { onRefreshPulled() },
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colors.background)
        ) {

            gridView()

            // The empty placeholder stays hidden during a refresh, so a first load with no items
            // shows only the spinner.
            if (!isRefreshing && items.isEmpty()) {
                EmptyView()
            }
        }
    }

    @Composable
    private fun gridView() {
        val titleFont = AppTheme.typography.body1
        // Shared by all cells; starts over at the theme size whenever the items change
        val titleFontSizeState = remember(items.toImmutableList()) { mutableStateOf(titleFont.fontSize.value) }
        // Passed to paddingBottomInsets and also added to the bottom content padding below, so the
        // last row can scroll clear of the navigation bar.
        val listBottomInsets = remember {
            mutableStateOf(0.dp)
        }

        // Half-spacing content padding plus half-spacing cell padding gives even gaps: with a
        // horizontal spacing of 16dp the outer edge is 8+8=16dp and the gap between columns is
        // 8+8=16dp.
        LazyVerticalGrid(
            modifier = Modifier
                .fillMaxSize()
                .paddingBottomInsets(WindowInsets.navigationBars, listBottomInsets),
            columns = GridCells.Fixed(2),
            contentPadding = PaddingValues(
                start = AppSpacing.horizontal / 2,
                top = AppSpacing.vertical / 2,
                end = AppSpacing.horizontal / 2,
                bottom = AppSpacing.vertical / 2 + listBottomInsets.value
            ),
        ) {
            // The first item and an odd last item span both columns
            items(count = items.size, span = {
                if (it == 0 || (it == items.size - 1 && it % 2 == 1)) {
                    // With 4 items the rows are [0], [1,2], [3], because index 3 is last and odd.
                    // With 5 items index 4 is even, so the rows are [0], [1,2], [3,4].
                    GridItemSpan(2)
                } else {
                    GridItemSpan(1)
                }
            }) {
                // The item is read by index from the live list, so the count passed above and this
                // lookup must come from the same snapshot of items.
                val item = items[it]
                listCell(modifier = Modifier
                    .padding(horizontal = AppSpacing.horizontal / 2, vertical = AppSpacing.vertical / 2)
                    .height(163.dp)
                    .fillMaxWidth(), item, titleFont, titleFontSizeState) {
                    onItemClicked(item)
                }
            }
        }
    }

    @Composable
    private fun topBar() {
        // The navigation icon is chosen in order: back button, then the notifications button with
        // the unread count if notifications are enabled, otherwise no icon. Search is always
        // shown.
        ZMTopAppBarAndStatusBar(
            title = IxvarioComposables.composable,
            navigationIcon = if (showBackButton) {
                {
                    NavigationBackButton {
                        onBackButtonClicked()
                    }
                }
            } else if (AppConfig.partSettings.notificationsEnabled) {
                {
                    TopAppBarNotificationsButton(MainScreen.unreadCount()) {
                        onNotificationsActionClicked()
                    }
                }
            } else {
                null
            },
            actions = {
                if (!showBackButton) {
                    NavigationManagerButtonIfNeeded {
                        onManagerActionClicked()
                    }
                }
                NavigationSearchButton {
                    onSearchActionClicked()
                }
            }
        )
    }

    /**
     * The shadow modifier comes before clip, so the shadow is not cut off by the card shape, while
     * clickable comes after clip, so the touch area and ripple keep the rounded card shape.
     */
    @Composable
    protected open fun listCell(
        modifier: Modifier,
        item: IxvarioEntry,
        titleFont: TextStyle,
        titleFontSizeState: MutableState<Float>,
        onItemClicked: () -> Unit
    ) {
        val shadowColor = AppTheme.colors.shadow
        Box(modifier = modifier
            .coloredShadow(
                color = shadowColor,
                alpha = 0.12f,
                cornerRadius = AppTheme.shapes.cardCornerRadius,
                offsetY = 2.dp,
                blurRadius = 8.dp
            )
            .clip(AppTheme.shapes.card)
            .clickable {
                onItemClicked()
            }) {
            listCellImage(item.imageUrl)
            // Reading the shared state's value here makes every cell recompose whenever any cell
            // shrinks the size.
            listCellText(item.title, titleFont, titleFontSizeState.value.sp) {
                // Shrink the shared title size until the text fits
                if (it.didOverflowHeight) {
                    // Each overflowing layout cuts the size by 10%, for example 16sp to 14.4sp to
                    // 12.96sp, and since the state is shared all cells take the smaller size until
                    // the items change.
                    titleFontSizeState.value = titleFontSizeState.value * 0.9f
                }
            }
        }
    }

    @Composable
    protected open fun BoxScope.listCellImage(url: String?) {
        // The theme placeholder covers loading, Crop fills the width without stretching, and the
        // surface background shows behind transparent or missing images.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(url)
                .applyOptions(AppTheme.images.placeholder, contentScale = Scale.FILL)
                .build(),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .background(AppTheme.colors.surface),
            contentScale = ContentScale.Crop
        )
    }

    @Composable
    protected open fun BoxScope.listCellText(
        text: String,
        titleFont: TextStyle,
        fontSize: TextUnit,
        onTextLayout: (TextLayoutResult) -> Unit
    ) {
        // Dark gradient behind the title
        Box(
            Modifier
                .fillMaxWidth()
                .height(80.dp)
                .clip(AppTheme.shapes.card)
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f))))
                .align(Alignment.BottomCenter)
        )
        // Shadow takes its blur radius in pixels, so the 4dp radius is converted with the current
        // density.
        val shadowBlurRadius = withDensity { 4.dp.toPx() }
        // The title is one white line that ends in an ellipsis when too long, with a dark text
        // shadow offset 1px to the right so it stays readable over light images.
        Text(
            text,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(15.dp)
                .coloredShadow(),
            color = Color.White,
            fontSize = fontSize,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            onTextLayout = onTextLayout,
            style = titleFont.copy(
                shadow = Shadow(Color(0xBF000000), Offset(1f, 0f), shadowBlurRadius)
            )
        )
    }
}
