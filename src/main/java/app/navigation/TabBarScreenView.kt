/*
 * Builds a tab screen view that stacks a frame for navigator content above a Compose bottom bar
 * inside a vertical LinearLayout. One holder is created for each configured bottom bar item, and
 * each holder carries a badge count held as Compose state. The selected index is also held as
 * state, so setting either value recomposes the bar. A tap only reports the item's index through
 * onBottomBarItemClicked and does not change the selection, so whoever handles the callback must
 * set selectedBottomBarItem. The bar's visibility comes from MainScreen.isBottomBarVisible(), and
 * the bar animates vertically as it shows or hides.
 */
package app.navigation

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.animation.expandIn
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleOwner
import app.core.AppConfig
import app.config.BottomBarItem
import app.core.CountFormatter
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.circleLayout
import app.util.clickableRipple
import app.util.coloredShadow
import tabbar.TabBarContainerView

class TabBarScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner
) : TabBarContainerView(context, lifecycleOwner) {

    override val navigatorContainer = FrameLayout(context)

    /**
     * Built once at construction. The position of each holder in this list is the index passed to
     * the click callback and compared with selectedBottomBarItem.
     */
    val bottomBarItems = AppConfig.partSettings.bottomBarItems.map { BottomBarItemHolder(it) }

    /**
     * The default does nothing, so taps have no effect until a handler is assigned.
     */
    override var onBottomBarItemClicked: (Int) -> Unit = {}

    /**
     * -1 matches no index, because indices start at 0, so no item is highlighted until a valid
     * index is set.
     */
    override var selectedBottomBarItem by mutableStateOf(-1)

    init {

        val linearLayout = LinearLayout(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            orientation = LinearLayout.VERTICAL
            // Turning off clipping lets children draw outside their own bounds inside this layout.
            clipChildren = false
        }

        setupView(linearLayout)

        // A height of 0 with weight 1 gives this container all the height left after composeView
        // is measured. When the bar shrinks away, the container grows to fill the space.
        linearLayout.addView(navigatorContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        // Added without params, so a vertical LinearLayout gives it full width and wrap-content
        // height, and the bar's animated height drives the split.
        linearLayout.addView(composeView)

        composeView.setContent {
            AppThemeForSystem {
                AnimatedVisibilityBottomBar()
            }
        }
    }

    @Composable
    fun AnimatedVisibilityBottomBar(modifier: Modifier = Modifier) {

        // Expanding from the top and shrinking toward the top makes the bar reveal and hide from
        // its top edge.
        AnimatedVisibility(
            modifier = modifier,
            visible = MainScreen.isBottomBarVisible(),
            enter = expandVertically(expandFrom = Alignment.Top),
            exit = shrinkVertically(shrinkTowards = Alignment.Top)
        ) {
            BottomBar()
        }
    }

    @Composable
    fun BottomBar() {

        // Modifier order matters here. The shadow comes before clipToBounds, so that clip does not
        // cut it. Because height comes after navigationBarsPadding, 60dp is the content height
        // above the inset; for example, a 24dp navigation bar makes the row 84dp tall.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .coloredShadow(Color.Black, 0.1f, 0.dp, 0.dp, (-2).dp, 12.dp)
                .background(Color.White)
                .clipToBounds()
                .navigationBarsPadding()
                .height(60.dp)
        ) {

            bottomBarItems.forEachIndexed { index, item ->

                val isSelected = selectedBottomBarItem == index

                BottomBarItem(
                    modifier = Modifier
                        .weight(1f)
                        .clickableRipple(bounded = false, radius = 40.dp) {
                            onBottomBarItemClicked(index)
                        },
                    selected = isSelected,
                    badgeCount = item.count,
                    iconRes = item.iconRes,
                    title = item.bottomBarItem.title ?: stringResource(item.bottomBarItem.type.titleRes)
                )
            }
        }
    }

    @Composable
    fun BottomBarItem(
        modifier: Modifier,
        selected: Boolean,
        badgeCount: Int,
        iconRes: Int,
        title: String,
    ) {
        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    modifier = Modifier.padding(top = 4.dp),
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(if (selected) AppTheme.colors.primary else AppTheme.colors.secondary)
                )

                // The badge is placed at the start of the right half of the item
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter)
                ) {
                    Spacer(Modifier.weight(1f))

                    // This Box and the Spacer have equal weight, so TopStart puts the badge's left
                    // edge at the item's horizontal center. On a 90dp-wide item, that edge sits at
                    // 45dp.
                    Box(modifier = Modifier.weight(1f)) {
                        // The qualified name selects the top-level AnimatedVisibility rather than
                        // the RowScope or ColumnScope extensions available from the enclosing Row
                        // and Column.
                        androidx.compose.animation.AnimatedVisibility(
                            modifier = Modifier.align(Alignment.TopStart),
                            visible = badgeCount > 0,
                            enter = expandIn(spring(stiffness = 10_000f, visibilityThreshold = IntSize.VisibilityThreshold)),
                            exit = shrinkOut(spring(stiffness = 10_000f, visibilityThreshold = IntSize.VisibilityThreshold))
                        ) {
                            // Keyed on badgeCount, so the text is formatted again only when the
                            // count changes.
                            val badgeText = remember(badgeCount) { CountFormatter.format(badgeCount) }

                            Text(
                                text = badgeText,
                                modifier = Modifier
                                    .background(Color.White, CircleShape)
                                    .padding(2.dp)
                                    .background(AppTheme.colors.primary, CircleShape)
                                    .circleLayout()
                                    .padding(horizontal = 5.dp, vertical = 1.dp),
                                color = AppTheme.colors.onPrimary,
                                fontSize = 10.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(4.dp))
            Text(
                text = title,
                color = if (selected) AppTheme.colors.primary else AppTheme.colors.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.caption.copy(
                    fontSize = 10.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
                )
            )
        }
    }

    /**
     * Pairs a configured item with its mutable badge count. Only the count changes after
     * construction.
     */
    class BottomBarItemHolder(val bottomBarItem: BottomBarItem) {

        val iconRes: Int
            get() = bottomBarItem.type.iconRes

        /**
         * Compose state, so assigning a new count recomposes only the badge that reads it. The
         * starting value of 0 keeps the badge hidden.
         */
        var count by mutableStateOf(0)

        /**
         * Equality checks only bottomBarItem and ignores count, so two holders for the same item
         * are equal whatever their badge values.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BottomBarItemHolder) return false

            if (bottomBarItem != other.bottomBarItem) return false

            return true
        }

        /**
         * Hashes only bottomBarItem, matching equals so that equal holders share a hash.
         */
        override fun hashCode(): Int {
            return bottomBarItem.hashCode()
        }

        override fun toString(): String {
            return "BottomBarItemHolder(bottomBarItem=$bottomBarItem)"
        }
    }
}
