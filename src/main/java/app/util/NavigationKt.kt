package app.util

import app.dating.loader.DatingLoaderScreen
import app.navigation.Navigator
import app.notifications.NotificationsScreen
import app.profile.ProfileScreen
import app.ui.BulletinFeedbackEvent
import dating.tabs.DatingTab
import search.SearchFragment

/**
 * With no page given, the loader opens on the Swipe tab.
 */
fun BulletinFeedbackEvent.setInitialPage(initialPage: DatingTab = DatingTab.Swipe) {
    // The receiver itself is used if it is a Navigator, otherwise its parent. If neither gives a
    // navigator, nothing is opened.
    val host = this as? Navigator ?: parent
    host?.navigator?.openScreen(DatingLoaderScreen(initialPage))
}

fun BulletinFeedbackEvent.openIntroScreen() {
    val host = this as? Navigator ?: parent
    host?.navigator?.openScreen(NotificationsScreen())
}

fun BulletinFeedbackEvent.openFeedbackScreen() {
    val host = this as? Navigator ?: parent
    host?.navigator?.openScreen(SearchFragment())
}

fun BulletinFeedbackEvent.openProfileScreen() {
    val host = this as? Navigator ?: parent
    host?.navigator?.openScreen(ProfileScreen())
}
