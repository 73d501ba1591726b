/*
 * Robolectric UI tests drive the More menu and check both what is shown and which requests the
 * test server recorded in host.server.requests. Each test starts through openMore, which logs in
 * and opens the menu. The lustrum test first edits the server's shared state under its lock and
 * then restarts, so the app loads the changed configuration before the menu is opened.
 */
package app

import android.content.Intent
import app.core.AppPart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J14–J17: the More menu, its sub-menus, text pages, external links and the lustrum part. */
@RunWith(RobolectricTestRunner::class)
class MenuTest : AppTest() {
    private fun openMore() {
        logIn()
        tap("More")
        waitForText("Useful links")
    }

    /** Lets the part's splash (one second) pass until the part's main screen shows its bar again. */
    private fun waitForSplash(part: () -> Boolean) =
        waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); part() && !shows("Switch app") && shows("More") }

    @Test
    fun theMoreMenuOpensASubMenu() {
        openMore()
        tap("Useful links")
        waitForText("House rules")
        // The sub-menu's items come from a children request for entry m5, so finding that request
        // shows the tap loaded them from the server.
        assertTrue(host.server.requests.contains("GET /members/moremenu/m5/children"))
    }

    @Test
    fun aTextPageShowsItsHtml() {
        openMore()
        tap("About us")
        waitForText("Founded in 1899, the association has over 2,000 members.")
    }

    @Test
    fun anExternalLinkOpensTheBrowser() {
        openMore()
        tap("Useful links")
        tap("Website")
        // The browser intent is started from the activity, so its shadow is read inside onActivity
        // and retried until a started intent appears.
        val intent = compose.activityRule.scenario.let { s ->
            var started: Intent? = null
            waitFor { s.onActivity { started = shadowOf(it).nextStartedActivity }; started != null }
            started!!
        }
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/", intent.dataString)
    }

    @Test
    fun theSwitchButtonGoesToTheLustrumPartAndBack() {
        // Edits to the server state hold the same lock the tests take to read it; restart then has
        // the app fetch the config with the switch button enabled.
        synchronized(host.server.state) {
            host.server.state.getAsJsonObject("appconfig").getAsJsonObject("members").addProperty("switchButtonEnabled", true)
        }
        restart()
        openMore()
        tap("Switch app")
        waitForSplash { AppPart.current == AppPart.LUSTRUM }
        tap("More")
        // The lustrum part loads its own menu from /lustrum/moremenu, and the switch button must
        // show there before it is tapped again.
        waitFor { "GET /lustrum/moremenu" in host.server.requests && shows("Switch app") }
        tap("Switch app")
        waitForSplash { AppPart.current == AppPart.MAIN }
        tap("More")
        // A count of two shows that the members menu is requested again on the return, not only on
        // the first visit.
        waitFor { host.server.requests.count { it == "GET /members/moremenu" } == 2 && shows("Useful links") }
    }
}
