/*
 * Renders a menu screen whose content is declared once in init and recomposes whenever the caller
 * changes its mutable-state properties. User actions go back out only through the callback
 * lambdas, which do nothing until they are assigned. A top bar, a pull-to-refresh list, an
 * optional switch button, a loading overlay and an optional alert are stacked in that order. Each
 * click lambda looks up its callback property at click time, so reassigning a callback after init
 * takes effect without recomposition.
 */
package app.menu

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.compose.AnimatedLoaderOverlay
import app.compose.drawEmptyText
import app.compose.MoreMenuRow
import app.compose.NavigationBackButton
import app.compose.NavigationManagerButtonIfNeeded
import app.compose.NavigationSearchButton
import app.compose.TopAppBarNotificationsButton
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.compose.ClickableLinkText
import app.compose.ZMTopAppBarAndStatusBar
import app.core.AppConfig
import app.core.AppSpacing
import app.core.DialogState
import app.R
import app.navigation.MainScreen
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.CornerPosition
import app.util.WithContentColor
import app.util.buttonPadding
import app.util.conditional
import app.util.clipCorners
import app.util.android.resolveString
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import nl.fentevex.base.screens.base.ComposeScreenView

/**
 * Compose view for the More screen.
 * Hosts the top app bar, the swipe-to-refresh container and the menu list.
 */
@Suppress("FunctionName")
class MoreScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner
) : ComposeScreenView(context, lifecycleOwner) {
    // Observable UI state — Compose recomposes when these change
    var showBackButton by mutableStateOf(false)
    var title by mutableStateOf("")
    /**
     * When true, the list uses plain top arrangement and drops the credits footer, so the
     * bottom-pinning arrangement applies only to the top-level list.
     */
    var subList by mutableStateOf(false)
    /**
     * Only changes inside this list are observed; assigning a different list to the var is not,
     * because the property is not backed by mutableStateOf.
     */
    var items: SnapshotStateList<MoreMenuItem> = mutableStateListOf()
    var refreshing by mutableStateOf(false)
    var loadingOverlay by mutableStateOf(false)
    /**
     * The alert is drawn only while this is non-null and its isVisible is true.
     */
    var alertHandler by mutableStateOf<DialogState?>(null)

    // Callback functions
    var onBackButtonClicked: () -> Unit = {}
    var onNotificationsActionClicked: () -> Unit = {}
    var onManagerActionClicked: () -> Unit = {}
    var onSearchActionClicked: () -> Unit = {}
    var onSwitchButtonClicked: () -> Unit = {}
    var onCreditsClicked: () -> Unit = {}
    var onRefreshPulled: () -> Unit = {}
    var onItemClicked: (MoreMenuItem) -> Unit = {}

    // Stacks the items from the top and pushes the last one down by the remaining free space
    val moreListArrangement = object : Arrangement.Vertical {
        override fun Density.arrange(
            totalSize: Int,
            sizes: IntArray,
            outPositions: IntArray
        ) {
            // Example: totalSize 1000 and sizes [100, 100, 50] give usedSize 250 and freeSpace
            // 750, so positions are 0, 100 and 200 + 750 = 950, and the last item ends exactly at
            // 1000.
            val usedSize = sizes.sum()
            val freeSpace = totalSize - usedSize
            var offset = 0

            // With a single item that item is also the last, so it is placed at freeSpace and sits
            // at the bottom; an empty sizes array writes nothing.
            sizes.forEachIndexed { index, size ->
                if (index == sizes.lastIndex) {
                    // In the top-level list the last item is the credits footer, so this shift
                    // pins the footer to the bottom of the list area.
                    outPositions[index] = offset + freeSpace
                } else {
                    outPositions[index] = offset
                    offset += size
                }
            }
        }
    }

    init {
        // Let the compose view fill its parent in both directions
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // setContent runs once; later updates reach the UI only through the state properties read
        // inside this lambda.
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                Box(modifier = Modifier.fillMaxSize()) {
                    Column(modifier = Modifier.fillMaxSize()) {
                        // The back button takes priority: when showBackButton is true it is used
                        // whatever the notifications setting, and with neither option the icon
                        // slot gets null.
                        val navigationIcon: (@Composable () -> Unit)? = if (showBackButton) {
                            { NavigationBackButton(onClick = { onBackButtonClicked() }) }
                        } else if (AppConfig.partSettings.notificationsEnabled) {
                            {
                                TopAppBarNotificationsButton(
                                    MainScreen.unreadCount(),
                                    onClick = { onNotificationsActionClicked() }
                                )
                            }
                        } else {
                            null
                        }

                        ZMTopAppBarAndStatusBar(
                            title = { Text(text = title) },
                            navigationIcon = navigationIcon,
                            actions = {
                                if (!showBackButton) {
                                    NavigationManagerButtonIfNeeded(onClick = { onManagerActionClicked() })
                                    NavigationSearchButton(onClick = { onSearchActionClicked() })
                                }
                            }
                        )

                        ContentView()
                    }

                    // The overlay comes after the Column inside the Box, so it is drawn on top of
                    // the bar and the list.
                    AnimatedLoaderOverlay(loadingOverlay)
                }

                // The alert sits outside the Box, so it is not covered by the loader overlay.
                if (alertHandler?.isVisible == true) {
                    ZMAlertForHandler(alertHandler!!)
                }
            }
        }
    }


    /**
     * Builds the body below the top bar: a pull-to-refresh column with the item list taking the
     * remaining height, an optional switch button under it, and an empty-state message layered
     * over both.
     */
    @Composable
    fun ContentView() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colors.background)
        ) {
            // The remembered refresh state is updated from refreshing on each recomposition, so
            // the spinner stays until the caller sets refreshing back to false.
            SwipeRefresh(
                state = rememberSwipeRefreshState(refreshing),
                onRefresh = { onRefreshPulled() }
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // weight(1f) gives the list all height left after the switch button, which
                    // also bounds the totalSize the custom arrangement spreads.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        verticalArrangement = if (!subList) moreListArrangement else Arrangement.Top
                    ) {
                        // Rows are drawn from the current items; for three items, dividers follow
                        // rows 0 and 1, and only row 2 gets rounded bottom corners.
                        items(items.size) { index ->
                            val item = items[index]
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .conditional(index == items.lastIndex) { clipCorners(CornerPosition.BOTTOM) }
                                    .background(Color.White)
                            ) {
                                MoreMenuRow(title = item.title, onClick = { onItemClicked(item) })
                                if (index != items.lastIndex) {
                                    Divider(
                                        color = AppTheme.colors.divider,
                                        startIndent = AppSpacing.horizontal
                                    )
                                }
                            }
                        }

                        // The footer is appended after the rows, making it the last item the
                        // arrangement pushes down.
                        if (!subList) {
                            // Credits footer
                            item { Credits() }
                        }
                    }

                    if (AppConfig.partSettings.switchButtonEnabled) {
                        ZMButton(
                            onClick = { onSwitchButtonClicked() },
                            modifier = Modifier.buttonPadding()
                        ) {
                            Text(text = stringResource(R.string.switch_button))
                        }
                    }
                }

                // Suppressing the empty message while refreshing keeps it from flashing during a
                // load that has not finished yet.
                if (items.isEmpty() && !refreshing) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        drawEmptyText(
                            modifier = Modifier.fillMaxWidth(),
                            text = stringResource(R.string.more_empty)
                        )
                    }
                }
            }
        }
    }

    /**
     * The ColumnScope receiver comes from the enclosing Column and supplies align; draws a fixed
     * 76 dp row holding the credits text.
     */
    @Composable
    fun ColumnScope.Credits() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(76.dp)
                .align(Alignment.CenterHorizontally)
                .clip(AppTheme.shapes.medium)
                .padding(horizontal = AppSpacing.horizontal, vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            WithContentColor(AppTheme.colors.onBackground.copy(alpha = 0.5f)) {
                // The colour is captured once inside the key-less remember below, so later colour
                // changes do not restyle the already built text.
                val contentColor = LocalContentColor.current
                // Credits sentence with the link part underlined and tagged as clickable
                val creditsText = remember {
                    val builder = AnnotatedString.Builder()
                    val linkText = context.resolveString(R.string.credits_link)
                    val string = context.getString(R.string.credits_text, linkText)
                    // indexOf finds the first occurrence; for example a 20-character string ending
                    // in a 5-character link gives linkStart 15 and linkEnd 20.
                    val linkStart = string.indexOf(linkText)
                    val linkEnd = linkText.length + linkStart
                    builder.append(string)
                    builder.addStyle(SpanStyle(textDecoration = TextDecoration.Underline), linkStart, linkEnd)
                    // The colour span covers the whole string, while the underline covers only the
                    // link range.
                    builder.addStyle(SpanStyle(color = contentColor), 0, string.length)
                    // This annotation marks the link range; both isClickable and onClick look it
                    // up at the touched offset to tell link taps from other taps.
                    builder.addStringAnnotation("clickedLink", "true", linkStart, linkEnd)
                    mutableStateOf(builder.toAnnotatedString())
                }

                // isClickable is remembered but reads creditsText.value when called, so it checks
                // against the current annotated string.
                ClickableLinkText(
                    text = creditsText.value,
                    style = AppTheme.typography.caption,
                    isClickable = remember {
                        { offset: Int ->
                            creditsText.value
                                .getStringAnnotations("clickedLink", offset, offset)
                                .firstOrNull()?.item == "true"
                        }
                    },
                    onClick = { offset ->
                        val annotation = creditsText.value
                            .getStringAnnotations("clickedLink", offset, offset)
                            .firstOrNull()
                        if (annotation?.item == "true") {
                            // Only offsets inside the annotated link range reach this call; taps
                            // elsewhere in the sentence are ignored.
                            onCreditsClicked()
                        }
                    }
                )
            }
        }
    }
}
