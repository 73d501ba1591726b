/*
 * Robolectric tests cover search, the notification list, the arrival of a push and sending a push
 * as a manager. Pushes arrive through Fcm.deliver with the newsPush data map, run on the UI
 * thread. The tests then check the unread count on MainScreen, the posted notifications, and the
 * requests recorded by the test server.
 */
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

/** J18 search, J19 the notification list, J20 receiving a push and opening it, J60 sending a push as manager. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest : AppTest() {
    /**
     * Waits until an icon with that description exists and then clicks the first one, so the click
     * cannot come before the icon is shown.
     */
    private fun tapIcon(description: String) {
        waitFor { compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasContentDescription(description)).onFirst().click()
    }

    /**
     * A news push for item n1 with an unread count of 2, which the badge and
     * MainScreen.unreadCount are expected to show.
     */
    private val newsPush = mapOf("title" to "New news item", "message" to "Welcome to the new app",
        "type" to "news", "itemType" to "news", "itemId" to "n1", "unreadNumber" to "2")

    @Test
    fun j18_searchFindsAMemberAndOpensTheProfile() {
        logIn()
        tap("More")
        tapIcon("Search")
        // A query that is too short only shows this hint; "rowing" then finds the committee and
        // "bakker" the member.
        waitForText("Type a few more characters to search")
        type(0, "rowing")
        waitForText("Rowing Committee")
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
        // Loading the list's first page sets the unread count back to zero.
        waitFor { MainScreen.unreadCount() == 0 }
        tap("Johan Bakker commented")
        waitFor { "GET /members/news/n1/comments" in host.server.requests }
    }

    @Test
    fun j20_aPushPostsANotificationWhoseTapOpensItsScreens() {
        logIn()
        compose.runOnUiThread { Fcm.deliver(newsPush) }
        val notification = Fcm.notifications().single()
        // Exactly one system notification is posted, on the general channel.
        assertEquals("general_channel_id", notification.channelId)
        assertEquals(2, MainScreen.unreadCount())
        // Fcm.tap returns the opened activity's controller; the back press and the pause, stop and
        // destroy calls below act on it.
        val opened = Fcm.tap(notification)
        waitFor { "GET /members/news/n1" in host.server.requests }
        // the news item opens on top of the notification list
        assertFalse("GET /members/notifications" in host.server.requests)
        @Suppress("DEPRECATION") opened.get().onBackPressed()
        // Going back from the item reveals the notification list, which only loads at that point.
        waitFor { "GET /members/notifications" in host.server.requests }
        opened.pause().stop().destroy()
    }

    @Test
    fun j60_aManagerSendsAPushToAGroupLinkingANewsItem() {
        logIn() // member@example.com has rights.canManage: the manager icon shows
        tap("More")
        tapIcon("New notification")
        type(0, "Training cancelled")
        tap("Select recipients")
        tap("A group")
        tap("Select")
        tap("Select recipients") // the Group level that "A group" asks for
        tap("Board")
        tap("Select")
        type(1, "No training tonight.")
        tap("Select a news item (optional)")
        tap("Welcome to the new app")
        tap("Select")
        tap("Send notification")
        tap("Send") // confirm
        waitFor { "POST /members/push" in host.server.requests }
        val push = synchronized(host.server.state) { host.server.state.getAsJsonArray("pushes").last().asJsonObject }
        // The stored push must carry the typed title and message, group g1 as its target, and the
        // chosen news item n1, compared key by key in this order.
        assertEquals(listOf("Training cancelled", "group", "g1", "No training tonight.", "n1"),
            listOf("title", "target", "targetId", "message", "newsItem").map { push.get(it).asString })
    }
}
