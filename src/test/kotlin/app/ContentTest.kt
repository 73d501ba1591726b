/*
 * UI tests for the More menu's content screens: the magazine and its documents, a PDF, map tabs,
 * photo albums and suspensions. Each test opens its menu item through openMore, then checks the
 * text on screen and the requests the server recorded. openMore tries each scrollable container in
 * turn, because the item may be below the fold of any of them.
 */
package app

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** J54–J58: the magazine and its documents, a PDF, map images, photo albums, suspensions (More menu). */
@RunWith(RobolectricTestRunner::class)
class ContentTest : AppTest() {
    /**
     * Scrolling to the item is tried on each scrollable container, and the loop stops at the first
     * that succeeds. runCatching swallows the failures of containers that do not hold the item. If
     * none holds it, the loop ends silently and the tap itself decides.
     */
    private fun openMore(item: String) {
        logIn()
        tap("More")
        waitForText("About us")
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        for (i in lists.fetchSemanticsNodes().indices) if (runCatching { lists[i].performScrollToNode(hasText(item)) }.isSuccess) break
        tap(item)
    }

    /**
     * True when no dialog has been shown yet (null) or the latest one is not showing.
     */
    private fun noErrorDialog() = ShadowDialog.getLatestDialog()?.isShowing != true

    @Test
    fun j54_theMagazineListsItsDocumentsAndOpensOne() {
        openMore("Magazine")
        waitForText("Spring magazine")
        waitForText("The spring issue and the association's documents.")
        tap("Spring issue")
        // Tapping a document must download its file.
        waitFor { "GET /files/spring.pdf" in host.server.requests }
        // The document list itself also came from the server.
        assertTrue(host.server.requests.contains("GET /members/magazine"))
    }

    @Test
    fun j55_aPdfIsDownloadedAndShown() {
        openMore("Member guide")
        waitFor { "GET /files/guide.pdf" in host.server.requests }
        waitForText("Member guide")
        // The PDF rendered without an error dialog.
        assertTrue(noErrorDialog())
    }

    @Test
    fun j56_mapImagesAreListedAsTabs() {
        openMore("Site maps")
        waitForText("Ground floor")
        // Both map images are present as tabs.
        assertTrue(shows("First floor"))
        assertTrue(host.server.requests.contains("GET /members/map"))
    }

    @Test
    fun j57_anAlbumOpensItsPhotosInTheViewer() {
        openMore("Photo albums")
        waitForText("Winter gala")
        tap("Winter gala")
        // the viewer covers the album list; back returns to it
        waitFor { !shows("Freshers' week") }
        // Back from the viewer must land on the album list again.
        back()
        waitForText("Freshers' week")
    }

    @Test
    fun j58_runningSuspensionsAreListedAndOpen() {
        openMore("Suspensions")
        waitForText("Peter de Vries")
        // Per the test's name, only running suspensions are listed: Peter de Vries is expected and
        // Anna Smit is not.
        assertFalse(shows("Anna Smit"))
        tap("Peter de Vries")
        waitForText("Suspended from the bar until the end of the month.")
    }
}
