/*
 * Builds a tab-bar screen as a vertical Android layout, with a frame for the navigator filling the
 * space above and a Compose bottom bar below it. The bar draws one item per entry of tabs, which
 * come from the screen's createScreens. Selection is held in Compose state, so assigning
 * selectedBottomBarItem redraws the highlighted item. A tap only reports its index through
 * onBottomBarItemClicked, so whoever handles that callback must set the selection. The whole bar
 * expands and collapses as TabbedScreen.bottomBarVisible changes.
 */
package tabbar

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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.core.CountFormatter
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.clickableRipple
import app.util.coloredShadow
import app.util.circleLayout

class BaseTabBarScreenView(context: Context, baseTabBarScreen: TabbedScreen) :
    TabBarContainerView(context, baseTabBarScreen) {

    override val navigatorContainer = FrameLayout(context)

    val tabs = baseTabBarScreen.createScreens()

    override var onBottomBarItemClicked : (Int) -> Unit = {}

    /**
     * Backed by Compose state, so reading it inside BottomBar recomposes the bar whenever it is
     * set. The start value of -1 matches no tab index, so no item is highlighted at first.
     */
    private var _selectedBottomBarItem by mutableStateOf(-1)
    override var selectedBottomBarItem : Int
        get() = _selectedBottomBarItem
        set(value) { _selectedBottomBarItem = value }

    init {
        LinearLayout(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            orientation = LinearLayout.VERTICAL
            // Children that draw past this layout's edges are not cut off by it.
            clipChildren = false

            setupView(this)
            // A height of 0 with weight 1 gives the navigator all the height the bottom bar leaves
            // free. Adding it before composeView keeps the bar at the bottom.
            addView(navigatorContainer, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(composeView)

            composeView.setContent {
                AppThemeForSystem {
                    AnimatedVisibilityBottomBar()
                }
            }
        }
    }

    @Composable
    fun AnimatedVisibilityBottomBar(modifier: Modifier = Modifier) {

        // Enter and exit both anchor at the top edge, so the bar unrolls downward and rolls back
        // up rather than sliding as a block.
        AnimatedVisibility(
            visible = TabbedScreen.bottomBarVisible,
            modifier = modifier,
            enter = expandVertically(expandFrom = Alignment.Top),
            exit = shrinkVertically(shrinkTowards = Alignment.Top),
            content = { BottomBar() }
        )
    }

    @Composable
    fun BottomBar() {
        val itemHeight : Dp = 60.dp

        // Modifier order matters here. The white background comes before navigationBarsPadding, so
        // it also fills the system navigation inset. Height then sizes only the content inside
        // that padding, so the items get 60dp and the bar's full height is 60dp plus the inset.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .coloredShadow(Color.Black, 0.1f, 0.dp, 0.dp, (-2).dp, 12.dp)
                .background(color = Color.White)
                .clipToBounds()
                .navigationBarsPadding()
                .height(itemHeight)) {

            // Each item gets weight 1, so tabs split the width evenly, and four tabs take a
            // quarter each. A tap passes only the item's index and does not change
            // selectedBottomBarItem itself.
            for (item in tabs.withIndex()) {
                BottomBarItem(
                    modifier = Modifier
                        .weight(1f)
                        .clickableRipple(
                            bounded = false,
                            radius = 40.dp,
                            onClick = { onBottomBarItemClicked(item.index) }
                        ),
                    selected = selectedBottomBarItem == item.index,
                    badge = 0,
                    icon = item.value.icon,
                    title = item.value.title,
                )
            }
        }
    }

    @Composable
    fun BottomBarItem(
        modifier: Modifier, selected: Boolean, badge: Int,
        icon: Int, title: String) {

        Column(
            modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {

                val iconColor = if (selected) AppTheme.colors.primary
                else AppTheme.colors.iconSecondary

                Image(
                    painter = painterResource(id = icon),
                    contentDescription = null,
                    modifier = Modifier.padding(top = 4.dp),
                    colorFilter = ColorFilter.tint(iconColor)
                )

                // Badge sits in the right half, at the top of the icon
                Row(modifier = Modifier.fillMaxWidth().align(Alignment.TopEnd)) {

                    // Equal weights on the spacer and the box put the badge's left edge at the
                    // item's horizontal centre.
                    Spacer(modifier = Modifier.weight(1f))

                    Box(modifier = Modifier.weight(1f)) {
                        // The full name selects the scope-free overload rather than the
                        // ColumnScope extension that the enclosing Column brings into reach. A
                        // stiffness of 10000 makes the badge's growing and shrinking almost
                        // instant.
                        androidx.compose.animation.AnimatedVisibility(
                            visible = badge > 0,
                            modifier = Modifier.align(Alignment.TopStart),
                            enter = expandIn(
                                spring(
                                    stiffness = 10000f,
                                    visibilityThreshold = IntSize.VisibilityThreshold
                                )),
                            exit = shrinkOut(
                                spring(
                                    stiffness = 10000f,
                                    visibilityThreshold = IntSize.VisibilityThreshold
                                ))
                        ) {
                            // The count is formatted again only when badge changes, not on every
                            // recomposition.
                            val badgeText = remember(badge) { CountFormatter.format(badge) }
                            // A white circle, then 2dp of padding, then a primary-coloured circle
                            // draws the badge with a 2dp white ring around it.
                            Text(
                                text = badgeText,
                                modifier = Modifier
                                    .background(color = Color.White, shape = CircleShape)
                                    .padding(2.dp)
                                    .background(
                                        color = AppTheme.colors.primary,
                                        shape = CircleShape
                                    )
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

            // Fixed gap between the icon area and the title.
            Spacer(modifier = Modifier.height(4.dp))

            // The title is kept to one line and ends in an ellipsis, so long titles cannot make
            // the bar taller. Selected titles turn primary and bold.
            Text(
                text = title,
                color = if (selected) AppTheme.colors.primary
                else AppTheme.colors.textSecondary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.body.copy(
                    fontSize = 10.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                )
            )
        }

    }
}
