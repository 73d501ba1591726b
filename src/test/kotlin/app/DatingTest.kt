/*
 * UI tests for dating, entered from the More menu: entering, the alumni refusal, creating a
 * profile, swiping up to a daily limit, and opening, deleting or reporting a match, plus editing,
 * pausing and deleting one's own profile. Tests seed the server's dating arrays with registered()
 * under the state lock, drive the screens, then poll that state through mine() and count(). swipe
 * and openMatch find controls that have no text by their position or by the last matching icon.
 */
package app

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J61–J67: dating (RalteRix), reached from the More menu. */
@RunWith(RobolectricTestRunner::class)
class DatingTest : AppTest() {
    /**
     * Always the server's current state object, which is also the lock for every read and write
     * below.
     */
    private val state get() = host.server.state

    /**
     * Scrolling to the item is tried on the first scrollable node only, and a failure is ignored;
     * the tap follows either way.
     */
    private fun openDating(email: String = "member@example.com") {
        logIn(email)
        tap("More")
        waitForText("Useful links")
        runCatching { compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("RalteRix")) }
        tap("RalteRix")
    }

    /** The member already has a published profile (and, with [matchWith], a match with that user). */
    private fun registered(matchWith: String? = null) = synchronized(state) {
        // A published, registered, unpaused profile for user 1.
        state.getAsJsonArray("datingProfiles").add(JsonParser.parseString("""{"id":"dp1","userId":"1","name":"Maartje","age":"20",
            "subtitle":"Computer Science","image":"@base/images/maartje.png","description":"I row.","identifiesAs":"gw","genderPreferences":["gw"],
            "media":[{"type":"image","url":"@base/images/m1.png","width":96,"height":96}],"isPaused":false,"isPublished":true,"isRegistered":true}"""))
        // The match links user 1 with the given user under id dm1, the id that the delete test
        // expects in its request.
        if (matchWith != null) state.getAsJsonArray("datingMatches").add(JsonParser.parseString("""{"id":"dm1","userIds":["1","$matchWith"],"date":1700000000}"""))
    }

    /**
     * User 1's profile, or null once it has been deleted.
     */
    private fun mine(): JsonObject? = synchronized(state) {
        state.getAsJsonArray("datingProfiles").map { it.asJsonObject }.firstOrNull { it.get("userId").asString == "1" }
    }

    /**
     * The number of entries in one of the server's arrays.
     */
    private fun count(key: String) = synchronized(state) { state.getAsJsonArray(key).size() }

    /** The two round swipe buttons at the bottom (no text): dislike left, like right. */
    private fun swipe(like: Boolean) {
        val buttons = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
        // Waits until at least two buttons exist, so that the pair at the bottom is present.
        waitFor { compose.onAllNodes(buttons).fetchSemanticsNodes().size >= 2 }
        val nodes = compose.onAllNodes(buttons).fetchSemanticsNodes()
        // Of the two buttons lowest on the screen, sorted left to right, index 0 dislikes and
        // index 1 likes.
        val bottom = nodes.sortedByDescending { it.boundsInRoot.top }.take(2).sortedBy { it.boundsInRoot.left }
        val target = bottom[if (like) 1 else 0]
        // The position in the fetched list is also the index into the node collection.
        compose.onAllNodes(buttons)[nodes.indexOf(target)].click()
    }

    private fun openMatch() {
        tap("Matches")
        tap("Sanne")
        waitForText("Loves sailing and board games.")
        // The last "More" icon is clicked, to open the match's menu.
        compose.onAllNodesWithContentDescription("More").onLast().click()
    }

    @Test
    fun j61_enterDating() {
        registered()
        openDating()
        waitForText("Discover")
        assertTrue(shows("My profile"))
        // Entering dating fetches the member's own profile.
        assertTrue(host.server.requests.contains("GET /members/dating/profiles/me"))
    }

    @Test
    fun j61_noAccessForAlumniShowsADialog() {
        openDating("alumnus@example.com")
        // An alumnus gets a dialog instead of the dating screens.
        waitForText("Profile unavailable")
    }

    @Test
    fun j62_createAProfileOnFirstUse() {
        openDating()
        waitForText("Create profile")
        // The description is the first text field.
        type(0, "I like rowing.")
        // Each gender choice is confirmed with "Select".
        tap("Choose your gender")
        tap("Woman")
        tap("Select")
        tap("Choose who you're interested in")
        tap("Man")
        tap("Select")
        tap("Publish profile")
        waitForText("Loves sailing and board games.") // the tabs open on Discover, showing the first profile
        val me = mine()!!
        assertTrue(me.get("isRegistered").asBoolean)
        assertEquals("I like rowing.", me.get("description").asString)
        // Choosing "Woman" is stored as "gw".
        assertEquals("gw", me.get("identifiesAs").asString)
        assertTrue(shows("Matches")) // the tabs keep their tab bar
        back()
        waitForText("RalteRix") // back leaves dating for the More menu, not for the filled form
        assertFalse(shows("Create profile"))
    }

    @Test
    fun j63_swipeToAMatchAndTheDailyLimit() {
        registered()
        // With a limit of 2, one like and one dislike use up the day.
        synchronized(state) { state.addProperty("datingDailyLimit", 2) }
        openDating()
        waitForText("Loves sailing and board games.")
        swipe(like = true)
        waitForText("It's a match!")
        // Liking the first profile created one match on the server.
        assertEquals(1, count("datingMatches"))
        tap("Keep swiping")
        waitForText("Museums and long walks.")
        swipe(like = false)
        // The second swipe reaches the limit, so no further profile is offered.
        waitForText("You've reached today's limit. Come back tomorrow for new profiles!")
    }

    @Test
    fun j64_openAMatchAndDeleteIt() {
        registered(matchWith = "3")
        openDating()
        openMatch()
        // The second "Delete" confirms the deletion.
        tap("Delete match")
        tap("Delete")
        waitFor { count("datingMatches") == 0 }
        // The request names the seeded match id.
        assertTrue(host.server.requests.contains("DELETE /members/dating/matches/dm1"))
    }

    @Test
    fun j65_editOwnProfile() {
        registered()
        openDating()
        tap("My profile")
        waitForText("I row.")
        // The first "Edit profile" icon opens the editor.
        compose.onAllNodesWithContentDescription("Edit profile").onFirst().click()
        waitForText("Edit profile")
        type(0, "I row and I read.")
        tap("Save")
        // The server must hold the new text.
        waitFor { mine()?.get("description")?.asString == "I row and I read." }
        // "Save" disappearing shows that the editor closed.
        waitFor { !shows("Save") }
        waitForText("I row and I read.") // the profile shows the saved text
        // The new text contains the old one, so this passes only if shows matches the whole text.
        assertFalse(shows("I row."))
    }

    @Test
    fun j66_pauseThenDeleteTheProfile() {
        registered()
        openDating()
        tap("My profile")
        waitForText("I row.")
        compose.onAllNodesWithContentDescription("Settings").onLast().click()
        waitForText("Profile paused")
        // The first toggleable node is the pause switch.
        compose.onAllNodes(isToggleable()).onFirst().click()
        waitFor { mine()?.get("isPaused")?.asBoolean == true }
        back()
        // A paused profile shows the settings on the Discover tab as well.
        tap("Discover") // paused, Discover offers its settings too
        tap("Settings")
        tap("Delete profile")
        // The last "Delete" is the confirming one.
        compose.onAllNodesWithText("Delete").onLast().click()
        waitFor { mine() == null }
        tap("Confirm")
        // After confirming, dating is left; entering again finds no profile.
        tap("RalteRix") // the dating part is left; entering again offers a new profile
        waitForText("Create profile")
    }

    @Test
    fun j67_reportAProfile() {
        registered(matchWith = "3")
        openDating()
        openMatch()
        tap("Report Sanne")
        type(0, "Rude messages")
        tap("Send report")
        // The last "Report" confirms the report.
        compose.onAllNodesWithText("Report").onLast().click()
        waitFor { count("datingReports") == 1 }
        // The stored report carries the reason that was typed.
        assertEquals("Rude messages", synchronized(state) { state.getAsJsonArray("datingReports")[0].asJsonObject.get("reason").asString })
    }
}
