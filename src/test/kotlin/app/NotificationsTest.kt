package app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onFirst
import app.navigation.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Fcm

/** J18 search, J19 the notification list, J20 receiving a push and opening it. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest : AppTest() {
    private fun tapIcon(description: String) {
        waitFor { compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasContentDescription(description)).onFirst().click()
    }

    private val newsPush = mapOf("title" to "New news item", "message" to "Welcome to the new app",
        "type" to "news", "itemType" to "news", "itemId" to "n1", "unreadNumber" to "2")

    @Test
    fun j18_searchFindsAMemberAndOpensTheProfile() {
        logIn()
        tap("More")
        tapIcon("Search")
        waitForText("Type a few more characters to search")
        type(0, "bakker")
        tap("Johan Bakker")
        waitFor { "GET /members/users/2" in host.server.requests }
        assertTrue(host.server.requests.contains("GET /members/search"))
    }

    @Test
    fun j19_theFirstPageClearsTheBadgeAndATapOpensTheTarget() {
        logIn()
        tap("More")
        compose.runOnUiThread { Fcm.deliver(newsPush) }
        waitForText("2")
        tapIcon("Notifications")
        waitForText("Johan Bakker commented")
        waitFor { MainScreen.unreadCount() == 0 }
        tap("Johan Bakker commented")
        waitFor { "GET /members/news/n1/comments" in host.server.requests }
    }

    @Test
    fun j20_aPushPostsANotificationWhoseTapOpensItsScreens() {
        logIn()
        compose.runOnUiThread { Fcm.deliver(newsPush) }
        val notification = Fcm.notifications().single()
        assertEquals("general_channel_id", notification.channelId)
        assertEquals(2, MainScreen.unreadCount())
        val opened = Fcm.tap(notification)
        waitFor { "GET /members/news/n1" in host.server.requests }
        // the news item opens on top of the notification list
        assertFalse("GET /members/notifications" in host.server.requests)
        @Suppress("DEPRECATION") opened.get().onBackPressed()
        waitFor { "GET /members/notifications" in host.server.requests }
        opened.pause().stop().destroy()
    }
}
