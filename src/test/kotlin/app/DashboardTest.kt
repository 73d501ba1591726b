/*
 * UI tests for the dashboard that a member sees after logging in, and for the extra sections an
 * alumnus sees. They check which sections are requested, that cards, banners and "All" buttons
 * open their targets, that voting is stored, that a failed section offers Retry, and that a new
 * session leaves no listeners of the old one behind. tapAll locates a section's "All" button by
 * how close it is vertically to the section title, because every section has a button with the
 * same text.
 */
package app

import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import app.catalog.Product
import app.core.ListenerRegistry
import com.google.gson.JsonObject
import news.NewsItem
import photoalbums.PhotoAlbum
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J11–J13: the dashboard, the Dashboard tab's root, as a member (and an alumnus, for its other sections) sees it after logging in. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest : AppTest() {
    /** Taps the "All" button of the section titled [title] (the one beside it). */
    private fun tapAll(title: String) {
        waitForText(title)
        compose.onAllNodesWithText(title).onFirst().performScrollTo()
        // The vertical centre of the title, measured after scrolling so that its bounds are real.
        val y = compose.onAllNodesWithText(title).fetchSemanticsNodes().first().boundsInRoot.center.y
        // The "All" button whose centre is closest in height to the title is picked, then found
        // again by its semantics id so that it can be clicked. With the title at y 400 and buttons
        // at 410 and 900, the one at 410 is tapped.
        compose.onAllNodes(hasText("All") and hasClickAction()).fetchSemanticsNodes()
            .minBy { abs(it.boundsInRoot.center.y - y) }.let { node -> compose.onAllNodes(SemanticsMatcher("id") { it.id == node.id }).onFirst().click() }
    }

    @Test
    fun theDashboardShowsTheConfiguredSectionsFromTheServer() = dumping {
        logIn()
        waitForText("Welcome back!")
        waitForText("Welcome to the new app")
        waitForText("Where should the next trip go?")
        // Each configured dashboard section must have been fetched.
        assertTrue(host.server.requests.containsAll(listOf(
            "GET /members/banners", "GET /members/houseBanner", "GET /members/mapBanner", "GET /members/news",
            "GET /members/calendar", "GET /members/poll", "GET /members/bulletin", "GET /members/birthdays")))
        tap("Welcome to the new app")
        // Opening the news card fetches that news item.
        waitFor { "GET /members/news/n1" in host.server.requests }
        back()
        compose.onAllNodesWithText("Johan Bakker", substring = true).onFirst().click() // a birthday opens the member's profile
        waitFor { "GET /members/users/2" in host.server.requests }
    }

    @Test
    fun aNewSessionsDashboardLeavesNoListenersOfTheOldOneBehind() = dumping {
        // Counts the listeners registered for three model classes; a class with no entry counts as
        // 0.
        val listeners = { listOf(NewsItem::class, PhotoAlbum::class, Product::class).sumOf { ListenerRegistry.listeners[it].orEmpty().size } }
        logIn()
        waitForText("Welcome back!")
        val first = listeners()
        restart()
        logIn()
        waitForText("Welcome back!")
        // The second login's dashboard must register as many listeners as the first one did, so
        // the old dashboard's listeners are gone rather than added on top.
        assertEquals(first, listeners())
    }

    @Test
    fun bannersOpenTheirLinkOrMenuItem() = dumping {
        logIn()
        tap("Visit website")
        // The started activity is read at once, without waiting.
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/", intent.dataString)
        tap("Read more")
        waitForText("Founded in 1899, the association has over 2,000 members.")
        back()
        // the house banner opens the houses, the map banner the site maps
        tapAll("My house")
        waitForText("Huize Zon")
        back()
        // Each banner's "All" button leads to its screen, shown by one of that screen's texts.
        tapAll("Map")
        waitForText("Ground floor")
    }

    @Test
    fun theAlumniSectionsCardsAndAllOpenTheirScreens() = dumping {
        logIn("alumnus@example.com")
        // a card, then what its screen shows; the dashboard is covered until back
        listOf("Winter gala" to null, "Winter gala ticket" to "GET /alumni/shopitem/si1",
            "Rowing club cap" to "GET /alumni/shop2item/si4", "Legal intern" to "Six months at a law firm.",
            "10% off at Cafe Noord" to "Ten percent off every order at Cafe Noord.", "Peter de Vries" to null,
            // "All"
            "Shop" to "Tickets", "Rowing shop" to "Rowing", "Careers" to "Internships", "Deals" to "Food and drinks",
            "Suspensions" to null, "Photo albums" to "Freshers' week").forEachIndexed { i, (name, then) ->
            waitForText("Reunions")
            // The first six entries are cards and are tapped directly; the rest are section titles
            // whose "All" button is tapped.
            if (i < 6) tap(name) else tapAll(name)
            // The dashboard's "Reunions" disappearing shows that another screen is now on top.
            waitFor { !shows("Reunions") }
            if (then?.startsWith("GET ") == true) waitFor { then in host.server.requests } else if (then != null) waitForText(then)
            // Back returns to the dashboard, which the next entry waits for.
            back()
        }
    }

    @Test
    fun aVoteIsStoredAndThePercentagesComeBack() {
        logIn()
        // Tapping an option votes for it.
        tap("Berlin")
        waitForText("2 votes")
        // Votes are keyed by user id; user 1's vote is option o1.
        val votes = host.server.state.getAsJsonArray("polls")[0].asJsonObject.getAsJsonObject("votes")
        assertEquals("o1", votes.get("1").asString)
        // One of the two votes is 50%.
        assertTrue(shows("50%"))
    }

    @Test
    fun aFailedSectionShowsTheErrorBarAndRetryLoadsItAgain() {
        val news = host.server.state.getAsJsonArray("news")
        // The news item's date "x" is not a number, which the test expects to make the news
        // section fail.
        val broken = JsonObject().apply { addProperty("id", "bad"); addProperty("title", "Broken"); addProperty("date", "x") }
        news.add(broken)
        logIn()
        waitForText("Some content could not be loaded.")
        // With the bad item removed, Retry has to load the section again without the error.
        news.remove(broken)
        tap("Retry")
        waitForText("Welcome to the new app")
        waitFor { !shows("Some content could not be loaded.") }
    }
}
