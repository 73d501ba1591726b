/*
 * Robolectric tests of the bulletin board: browsing a category, posting for a group and deleting
 * an own item. Each is checked on screen and against the stub server's bulletin list and request
 * log.
 */
package app

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J29–J31: the bulletin board by category, posting as yourself or a group, deleting an own item. */
@RunWith(RobolectricTestRunner::class)
class BulletinTest : AppTest() {
    /**
     * Deep copies are taken under the lock, so assertions read a snapshot the server cannot change
     * meanwhile.
     */
    private fun bulletin(): List<JsonObject> = synchronized(host.server.state) {
        host.server.state.getAsJsonArray("bulletin").map { it.asJsonObject.deepCopy() }
    }

    private fun openBulletin() {
        logIn()
        tap("More")
        tap("Bulletin board")
        // Bike for sale marks the board as loaded.
        waitForText("Bike for sale")
    }

    @Test
    fun j29_browseByCategoryAndOpenAnItem() = dumping {
        openBulletin()
        tap("Lost and found")
        waitForText("Blue scarf found")
        tap("Blue scarf found")
        waitForText("Left in the main hall on Friday.")
        assertTrue(host.server.requests.containsAll(listOf("GET /members/bulletinCategories", "GET /members/bulletin")))
    }

    @Test
    fun j30_postAnItemForOneOfTheUsersGroups() = dumping {
        openBulletin()
        compose.onAllNodesWithContentDescription("Add").onFirst().click()
        waitForText("New post")
        tap("General") // the category field, preset to its placeholder category
        tap("For sale")
        tap("Select")
        waitForText("New post")
        tap("Choose a sender")
        tap("Rowing Committee")
        tap("Save")
        waitForText("New post")
        type(1, "Oars for the new boat")
        // Fetched once, then checked before and after the title is typed.
        val save = compose.onAllNodes(hasText("Save") and hasClickAction()).onLast()
        save.assertIsNotEnabled() // no title yet
        type(0, "Spare oars")
        save.assertIsEnabled().click()
        tap("OK")
        waitForText("Spare oars") // back on the board, newest first
        // The server appends the new post, so it is the last stored item; bc1 and g1 must be the
        // ids of the chosen category and group.
        val stored = bulletin().last()
        assertEquals("Spare oars", stored.get("title").asString)
        assertEquals("bc1", stored.get("categoryId").asString)
        assertEquals("g1", stored.getAsJsonObject("ownerGroup").get("id").asString)
    }

    @Test
    fun j31_deleteAnOwnItem() = dumping {
        openBulletin()
        tap("Lost and found")
        waitForText("Blue scarf found")
        // The trash icon: a clickable child of the node holding the author's name that has no text
        // of its own.
        val trash = compose.onAllNodes(hasClickAction() and hasParent(hasText("Maartje de Vries", substring = true)) and
            SemanticsMatcher("unnamed") { !it.config.contains(androidx.compose.ui.semantics.SemanticsProperties.Text) })
        trash.onFirst().click()
        tap("Delete")
        // First the server must drop item b2, then the list must stop showing it.
        waitFor { bulletin().none { it.get("id").asString == "b2" } }
        waitFor { !shows("Blue scarf found") }
    }
}
