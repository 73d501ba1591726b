/*
 * Each helper pushes one destination screen onto a navigator. It uses the screen itself when that
 * screen implements Navigator and otherwise its parent, and it does nothing if neither gives a
 * navigator.
 */
package app.util

import app.dating.loader.DatingLoaderScreen
import app.navigation.Navigator
import app.notifications.NotificationsScreen
import app.push.PushItemCreateScreen
import nl.fentevex.base.screens.base.BaseScreen
import dating.tabs.DatingTabsScreen.DatingTab
import search.SearchFragment

/**
 * initialPage is passed to the loader screen and defaults to the Swipe tab.
 */
fun BaseScreen.openDatingScreen(initialPage: DatingTab = DatingTab.Swipe) {
    val host = this as? Navigator ?: parent
    host?.navigator?.push(DatingLoaderScreen(initialPage))
}

fun BaseScreen.openNotificationsScreen() {
    val host = this as? Navigator ?: parent
    host?.navigator?.push(NotificationsScreen())
}

fun BaseScreen.openSearchScreen() {
    val host = this as? Navigator ?: parent
    host?.navigator?.push(SearchFragment())
}

fun BaseScreen.openPushItemCreateScreen() {
    val host = this as? Navigator ?: parent
    host?.navigator?.push(PushItemCreateScreen())
}
