/*
 * Robolectric UI tests for the shop, deals and careers pages. Each test opens its page from the
 * More menu, then checks what is shown and the request lines the stub server has recorded. The
 * order test also edits the server's stored stock between steps, so the first placement is refused
 * and the retry succeeds. Edits to server state are made while holding the lock on
 * host.server.state. The deals and careers tests read the link from the Intent the activity
 * started, through Robolectric's shadow.
 */
package app

import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J50–J53: the shop (shop, shop2), placing an order, deals and careers, reached from the More menu. */
@RunWith(RobolectricTestRunner::class)
class ShopTest : AppTest() {
    private fun openMore(title: String) {
        logIn()
        tap("More")
        waitForText("Useful links")
        // The target may already be visible or may not be in a scrollable list;
        // performScrollToNode throws then, so failures are ignored and the tap that follows
        // decides.
        runCatching { compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(title)) }
        tap(title)
    }

    /**
     * The path is shops.shop[0].subCategories[0].items[0] of the server state. It is read under
     * the same lock the tests hold around their own edits of that state.
     */
    private fun galaTicket(): JsonObject = synchronized(host.server.state) {
        host.server.state.getAsJsonObject("shops").getAsJsonArray("shop")[0].asJsonObject
            .getAsJsonArray("subCategories")[0].asJsonObject.getAsJsonArray("items")[0].asJsonObject
    }

    /** The stepper's plus: the clickable node right of the shown count. */
    private fun tapPlusNextTo(count: String) {
        waitForText(count)
        // The last node with the count text is used, and its bounds are in root coordinates like
        // those of the clickable nodes.
        val label = compose.onAllNodesWithText(count).onLast().fetchSemanticsNode().boundsInRoot
        val plus = compose.onAllNodes(androidx.compose.ui.test.hasClickAction()).fetchSemanticsNodes()
            .indexOfFirst { it.boundsInRoot.left >= label.right && it.boundsInRoot.top < label.bottom && it.boundsInRoot.bottom > label.top }
        compose.onAllNodes(androidx.compose.ui.test.hasClickAction())[plus].click()
    }

    private fun openedUrl(): String {
        var started: Intent? = null
        // Robolectric's nextStartedActivity takes the Intent off the queue of started activities,
        // so the check is repeated until one appears.
        waitFor { compose.activityRule.scenario.onActivity { started = shadowOf(it).nextStartedActivity }; started != null }
        return started!!.dataString!!
    }

    @Test
    fun j50_browseTheShopAndOpenAnItem() {
        openMore("Shop")
        waitForText("Winter gala ticket")
        assertTrue(shows("New year party ticket"))
        tap("Winter gala ticket")
        waitForText("Entry to the winter gala, drinks included.")
        assertTrue(host.server.requests.containsAll(listOf("GET /members/dashboard-shop", "GET /members/shopitem/si1")))
    }

    @Test
    fun j50_browseTheSecondShop() {
        openMore("Merchandise")
        tap("Rowing club cap")
        waitForText("One size fits all.")
        assertTrue(host.server.requests.contains("GET /members/shop2item/si4"))
    }

    @Test
    fun j51_placeAnOrderWithAMemberCard() {
        openMore("Shop")
        tap("Winter gala ticket")
        // The stepper goes from 0 to 1, then from 1 to 2, so the order holds a quantity of 2.
        tapPlusNextTo("0")
        tapPlusNextTo("1")
        waitForText("2")
        back()
        tap("View order")
        waitForText("Order summary")
        compose.onAllNodesWithText("Place order").onFirst().assertIsNotEnabled() // terms not accepted yet
        tap("Select a member card")
        compose.waitUntil(20_000) { compose.onAllNodesWithText("MC-1001", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("MC-1001", substring = true).onFirst().click()
        tap("Select")
        waitForText("Order summary")
        compose.onAllNodes(hasText("I agree to the", substring = true) and androidx.compose.ui.test.hasClickAction()).onFirst().click()
        // With stock set to 1, the order for 2 is refused at placement with the "Only 1 left"
        // message.
        synchronized(host.server.state) { galaTicket().addProperty("remaining", 1) } // someone else bought one meanwhile
        tap("Place order")
        waitForText("Confirm order")
        // After the confirm dialog opens, two "Place order" nodes exist; the last one is taken to
        // confirm.
        compose.onAllNodesWithText("Place order").onLast().click()
        waitForText("Only 1 left of Winter gala ticket.")
        // Stock goes back to 3 before the retry, so it succeeds and leaves 3 − 2 = 1, as checked
        // at the end.
        synchronized(host.server.state) { galaTicket().addProperty("remaining", 3) }
        tap("Try again")
        waitForText("Order placed")
        val order = synchronized(host.server.state) { host.server.state.getAsJsonArray("shopOrders")[0].asJsonObject }
        assertEquals("MC-1001", order.get("memberCardNumber").asString)
        assertEquals(2, order.getAsJsonArray("items")[0].asJsonObject.get("quantity").asInt)
        assertEquals(1, galaTicket().get("remaining").asInt)
    }

    @Test
    fun j52_browseDealsAndOpenOne() {
        openMore("Deals")
        tap("10% off at Cafe Noord")
        waitForText("Ten percent off every order at Cafe Noord.")
        tap("Visit Cafe Noord")
        assertEquals("https://example.com/cafe-noord", openedUrl())
    }

    @Test
    fun j53_browseCareersAndOpenOne() {
        openMore("Careers")
        tap("Legal intern")
        waitForText("Six months at a law firm.")
        tap("Apply now")
        assertEquals("https://example.com/jobs/legal-intern", openedUrl())
    }
}
