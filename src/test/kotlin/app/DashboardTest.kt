package app

import android.content.Intent
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J11–J13: the dashboard, the Dashboard tab's root, as a member sees it after logging in. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest : AppTest() {
    @Test
    fun theDashboardShowsTheConfiguredSectionsFromTheServer() {
        logIn()
        waitForText("Welcome back!")
        waitForText("Welcome to the new app")
        waitForText("Where should the next trip go?")
        assertTrue(host.server.requests.containsAll(listOf(
            "GET /members/banners", "GET /members/houseBanner", "GET /members/mapBanner", "GET /members/news",
            "GET /members/calendar", "GET /members/poll", "GET /members/bulletin", "GET /members/birthdays")))
        tap("Welcome to the new app")
        waitFor { "GET /members/news/n1" in host.server.requests }
    }

    @Test
    fun bannersOpenTheirLinkOrMenuItem() {
        logIn()
        tap("Visit website")
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/", intent.dataString)
        tap("Read more")
        waitForText("Founded in 1899, the association has over 2,000 members.")
    }

    @Test
    fun aVoteIsStoredAndThePercentagesComeBack() {
        logIn()
        tap("Berlin")
        waitForText("2 votes")
        val votes = host.server.state.getAsJsonArray("polls")[0].asJsonObject.getAsJsonObject("votes")
        assertEquals("o1", votes.get("1").asString)
        assertTrue(shows("50%"))
    }

    @Test
    fun aFailedSectionShowsTheErrorBarAndRetryLoadsItAgain() {
        val news = host.server.state.getAsJsonArray("news")
        val broken = JsonObject().apply { addProperty("id", "bad"); addProperty("title", "Broken"); addProperty("date", "x") }
        news.add(broken)
        logIn()
        waitForText("Some content could not be loaded.")
        news.remove(broken)
        tap("Retry")
        waitForText("Welcome to the new app")
        waitFor { !shows("Some content could not be loaded.") }
    }
}
