/*
 * Robolectric Compose tests open the news tab and drive the list, an item, its video and images,
 * posting, deleting, likes and comments. They then check the test server's shared JSON state and
 * its recorded requests. Reads of that state go through news() or through blocks synchronized on
 * host.server.state, and each test runs inside dumping. Nodes without text are found by size and
 * place: the largest unnamed button is a header image, the lowest one is the floating button, and
 * buttons above 60 px sit in the top bar. Clicks on such nodes go by semantics id through
 * clickNode.
 */
package app

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import app.imagezoom.ImageViewerScreen
import androidx.core.content.FileProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.youtube.YoutubeScreen
import com.google.gson.JsonObject
import nl.fentevex.base.FentevexMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J21–J28: the news list and an item, its video and images, posting and deleting, likes and comments. */
@RunWith(RobolectricTestRunner::class)
class NewsTest : AppTest() {
    /**
     * Takes a deep copy of the item with that id under the state lock, so the caller can read it
     * after the lock is released. It is null once the item is gone, which the delete test waits
     * for.
     */
    private fun news(id: String): JsonObject? = synchronized(host.server.state) {
        host.server.state.getAsJsonArray("news").map { it.asJsonObject }.firstOrNull { it.get("id").asString == id }?.deepCopy()
    }

    /**
     * Reads the top screen of the activity's screen stack; onActivity runs the block on the main
     * thread, so the result is carried out through a local var.
     */
    private fun top(): Any? {
        var screen: Any? = null
        compose.activityRule.scenario.onActivity { screen = (it as FentevexMainActivity).getScreenStack().current }
        return screen
    }

    private fun openNews() {
        logIn()
        tap("News")
        waitForText("Welcome to the new app")
    }

    /** The unnamed buttons on screen, lowest on screen last (a FAB or an image). */
    private fun unnamedButtons() = compose.onAllNodes(hasClickAction() and SemanticsMatcher("unnamed") {
        // A node is kept only if it carries neither Text nor ContentDescription; sorting by the
        // top of its bounds puts the lowest node, such as a floating button, last.
        !it.config.contains(SemanticsProperties.Text) && !it.config.contains(SemanticsProperties.ContentDescription)
    }).fetchSemanticsNodes().sortedBy { it.boundsInRoot.top }

    /** Names carry a party emoji on birthdays. */
    private fun named(name: String) = compose.onAllNodesWithText(name, substring = true)

    /**
     * Clicks the first node with that semantics id, as read from fetchSemanticsNodes, for nodes
     * that have no text to match on.
     */
    private fun clickNode(id: Int) = compose.onAllNodes(SemanticsMatcher("id $id") { it.id == id }).onFirst().click()

    @Test
    fun j21_theNewsTabListsItemsAndOpensOne() = dumping {
        openNews()
        tap("Welcome to the new app")
        waitForText("Everything you need, in one app.")
        assertTrue(shows("Yesterday"))
        assertTrue(host.server.requests.contains("GET /members/news"))
    }

    @Test
    fun j22_aVideoItemOpensThePlayerWithItsYoutubeCode() = dumping {
        openNews()
        // The video item lies below the first screen, so the list is scrolled to its title before
        // it is tapped.
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Rowing team wins the regatta"))
        tap("Rowing team wins the regatta")
        waitForText("Watch the final.")
        // Among the unnamed buttons, the header image has the largest width times height, which
        // picks it over the small icons.
        clickNode(unnamedButtons().maxBy { it.size.width * it.size.height }.id) // the header image with the play mark
        waitFor { top() is YoutubeScreen }
        // The player screen must carry the YouTube code stored on this news item.
        assertEquals("dQw4w9WgXcQ", (top() as YoutubeScreen).youtubeCode)
    }

    @Test
    fun j23_anItemsImageOpensFullScreen() = dumping {
        openNews()
        tap("Welcome to the new app")
        waitForText("Everything you need, in one app.")
        clickNode(unnamedButtons().maxBy { it.size.width * it.size.height }.id) // the header image
        waitFor { top() is ImageViewerScreen }
        // Opening the image full screen fetches its file from the server.
        assertTrue(host.server.requests.any { it == "GET /images/news1.png" })
    }

    @Test
    fun j24_aPermittedMemberPostsANewsItem() = dumping {
        openNews()
        clickNode(unnamedButtons().last().id) // the floating "+" button
        waitForText("Post news")
        // The first field gets the title and the second the HTML text, as the checks on the stored
        // item below show.
        type(0, "Boat trip photos")
        type(1, "<p>See you on board.</p>")
        // Post waits for a publication date: its empty field opens the date dialog, whose OK picks today
        compose.onAllNodes(hasClickAction() and SemanticsMatcher("empty") { it.config.getOrNull(SemanticsProperties.Text)?.singleOrNull()?.text == "" }).onFirst().click()
        tap("OK")
        compose.onAllNodes(hasText("Post") and hasClickAction()).onFirst().click()
        tap("Publish")
        // The request shows the post reached the server, and the title shows the new item in the
        // list.
        waitFor { host.server.requests.contains("POST /members/news") }
        waitForText("Boat trip photos")
        // The new item is appended at the end of the server's news array, so last() reads it.
        val stored = synchronized(host.server.state) { host.server.state.getAsJsonArray("news").last().asJsonObject }
        assertEquals("Boat trip photos", stored.get("title").asString)
        assertEquals("<p>See you on board.</p>", stored.get("text").asString)
    }

    @Test
    fun j25_anAdminDeletesANewsItem() = dumping {
        openNews()
        tap("Welcome to the new app")
        waitForText("Everything you need, in one app.")
        // Buttons with the Button role whose top is above 60 px sit in the top bar, and the
        // rightmost of them is the trash icon.
        val topBarButtons = compose.onAllNodes(hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
            .fetchSemanticsNodes().filter { it.boundsInRoot.top < 60f }
        clickNode(topBarButtons.maxBy { it.boundsInRoot.left }.id) // the trash icon, right in the top bar
        tap("Delete")
        // The item is gone from the server when news returns null, and the list then shows the
        // next item in its place.
        waitFor { news("n1") == null }
        waitForText("General assembly on Thursday")
        assertFalse(shows("Welcome to the new app"))
    }

    @Test
    fun j26_likeAndUnlikeChangeTheCountOnServerAndScreen() = dumping {
        openNews()
        tap("Like")
        // Item n1 starts with one like, so liking it makes two and the second tap removes the
        // member's like again.
        waitFor { news("n1")!!.getAsJsonArray("likes").size() == 2 }
        waitForText("2")
        tap("Like")
        waitFor { news("n1")!!.getAsJsonArray("likes").size() == 1 }
        waitForText("1")
        // Liking sends a PUT to the item's likes, and unliking sends a DELETE for the member's own
        // like at likes/me.
        assertTrue(host.server.requests.containsAll(listOf("PUT /members/news/n1/likes", "DELETE /members/news/n1/likes/me")))
        // the bulletin board's count follows too
        tap("More")
        tap("Bulletin board")
        waitForText("Bike for sale")
        tap("Like")
        // The bulletin post's likes go to one, and the screen's 1 follows the server.
        waitFor { host.server.state.getAsJsonArray("bulletin")[0].asJsonObject.getAsJsonArray("likes").size() == 1 }
        waitForText("1")
    }

    @Test
    fun j27_theLikeCountListsWhoLiked() = dumping {
        openNews()
        // The like count is itself a button: tapping the 1 shown for item n1 loads the list of who
        // liked it.
        tap("1")
        waitFor { named("Johan Bakker").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(host.server.requests.contains("GET /members/news/n1/likes"))
    }

    @Test
    fun j28_commentWithAMention() = dumping {
        openNews()
        tap("1 comment")
        waitForText("Looks great!")
        type(0, "Thanks @Joh")
        // Each check idles the main looper for 600 ms so delayed work can run. Two matches means
        // the name in the list plus the new suggestion.
        waitFor { ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); named("Johan Bakker").fetchSemanticsNodes().size == 2 }
        clickNode(named("Johan Bakker").fetchSemanticsNodes().maxBy { it.boundsInRoot.top }.id) // the suggestion under the list
        compose.onAllNodesWithContentDescription("Comment").onFirst().click()
        waitFor { news("n1")!!.getAsJsonArray("comments").size() == 2 }
        val stored = news("n1")!!.getAsJsonArray("comments").last().asJsonObject.get("comment").asString
        // The chosen name is stored as a mention tag carrying user id 2, after the typed text.
        assertTrue(stored, stored.startsWith("Thanks <mention data-user-id=\"2\">"))
        waitFor { shows("Comment") } // the field is empty again after sending
        type(0, "See you then")
        compose.onAllNodesWithContentDescription("Comment").onFirst().click()
        waitFor { news("n1")!!.getAsJsonArray("comments").size() == 3 } // a second comment goes without the first one's mention
        assertEquals("See you then", news("n1")!!.getAsJsonArray("comments").last().asJsonObject.get("comment").asString)
        waitFor { shows("Comment") && shows("See you then") } // listed, and the field emptied
    }

    @Test
    fun j28_deletingOwnCommentRemovesItOnServerAndScreen() = dumping {
        synchronized(host.server.state) {
            // A comment by user 1, the logged-in member, is added to n1 before login, so the
            // screen loads it as the member's own, with a delete icon.
            host.server.state.getAsJsonArray("news").first { it.asJsonObject["id"].asString == "n1" }.asJsonObject.getAsJsonArray("comments").add(com.google.gson.JsonParser.parseString(
                """{"id":"c-own","userId":"1","comment":"See you there","createdAt":${System.currentTimeMillis()}}"""))
        }
        openNews()
        tap("2 comments")
        waitForText("See you there")
        // The row's top edge is read so that the delete icon at or above it can be told apart from
        // the other rows' icons.
        val row = compose.onAllNodesWithText("See you there").onFirst().fetchSemanticsNode().boundsInRoot.top
        // the row's delete icon sits at its top, above the comment's text
        clickNode(compose.onAllNodesWithContentDescription("Delete").fetchSemanticsNodes().filter { it.boundsInRoot.top <= row }.maxBy { it.boundsInRoot.top }.id)
        tap("Delete")
        // The server must drop c-own and the list must stop showing it, while the other comment
        // stays.
        waitFor { news("n1")!!.getAsJsonArray("comments").none { it.asJsonObject.get("id").asString == "c-own" } }
        waitFor { !shows("See you there") }
        assertTrue(shows("Looks great!"))
    }

    @Test
    fun j23_anAlbumPhotoIsSharedAndSaved() = dumping {
        // FileProvider keeps its paths in a static cache across Robolectric tests; attaching it, as a new process does, clears it
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildContentProvider(FileProvider::class.java).create(app.packageManager.resolveContentProvider("nl.fentevex.app.fileprovider", 0)!!)
        logIn()
        tap("More")
        waitForText("About us")
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Photo albums"))
        tap("Photo albums")
        tap("Winter gala")
        waitFor { !shows("Freshers' week") } // the viewer covers the album list
        val share = { clickNode(unnamedButtons().filter { it.boundsInRoot.top < 60f }.maxBy { it.boundsInRoot.left }.id) } // top bar, right
        share()
        tap("Share")
        var started: Intent? = null
        waitFor { started = shadowOf(app).nextStartedActivity; started != null }
        // The app starts a chooser whose EXTRA_INTENT holds the actual SEND intent; both actions
        // are checked as one pair.
        val send = started!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_CHOOSER to Intent.ACTION_SEND, started!!.action to send.action)
        val shared = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!! // the written picture, through the app's FileProvider
        // Reading the stream through the content resolver shows the FileProvider serves a
        // non-empty file.
        assertTrue(app.contentResolver.openInputStream(shared)!!.use { it.readBytes() }.isNotEmpty())
        share()
        tap("Download")
        // Downloaded pictures land in MediaStore's images collection on the primary external
        // volume.
        val pictures = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        var saved: Long? = null
        waitFor {
            // A row under the app's Pictures folder counts only with is_pending = 0, that is, once
            // its write has finished. Its _ID gives the content URI that is read below.
            app.contentResolver.query(pictures, null, "relative_path LIKE 'Pictures/Fentevex%' AND is_pending = 0", null, null)!!
                .use { if (it.moveToFirst()) saved = it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)) }
            saved != null
        }
        assertTrue(app.contentResolver.openInputStream(ContentUris.withAppendedId(pictures, saved!!))!!.use { it.readBytes() }.isNotEmpty())
    }
}
