/*
 * Describes one tab: its label, drawable icon and screen factory.
 */
package tabbar

import androidx.annotation.DrawableRes
import nl.fentevex.base.screens.base.BaseScreen

data class BaseTabBarTab(
    val title: String,
    @DrawableRes val icon: Int,
    val createScreen: () -> BaseScreen)
