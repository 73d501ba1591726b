package tabbar

import androidx.annotation.DrawableRes

/**
 * icon is a drawable resource id; createScreen builds this tab's screen.
 */
data class BaseTabBarTab(
    val title: String,
    @DrawableRes val icon: Int,
    val createScreen: () -> BaseScreen)
