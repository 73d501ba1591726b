/*
 * Robolectric tests walk through the member's own profile: viewing it, logging out, deleting the
 * account, editing details and photo, the top shortcuts and member cards. Each test starts with
 * openProfile, which openCards builds on, and addCard drives the card form for the two card tests.
 * Server checks read host.server.state through state, which holds its lock for the whole block.
 * Confirmations use tapLast because a dialog's button repeats the text of the button that opened
 * it.
 */
package app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** J09, J10, J45–J49: the own profile, log out, delete the account, edit, top section shortcuts, member cards. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {
    private fun openProfile() {
        logIn()
        tap("Profile")
        waitForText("Maartje de Vries")
    }

    private fun openCards() {
        openProfile()
        tap("My member cards")
        waitForText("Card number MC-1001")
    }

    /** Taps the last clickable node with [text]: the button of a dialog on top of the screen. */
    private fun tapLast(text: String) {
        waitForText(text)
        compose.onAllNodes(hasText(text) and hasClickAction()).onLast().click()
    }

    /**
     * Runs block under the state lock and returns its result; user and card read the state through
     * it.
     */
    private fun <T> state(block: (JsonObject) -> T): T = synchronized(host.server.state) { block(host.server.state) }

    /**
     * Returns null when no user has that id, as after the account is deleted.
     */
    private fun user(id: String): JsonObject? = state { s -> s.getAsJsonArray("users").map { it.asJsonObject }.firstOrNull { it.get("id").asString == id } }

    /**
     * first throws when no card has that number, so a card missing on the server fails the test.
     */
    private fun card(number: String): JsonObject = state { s ->
        s.getAsJsonArray("memberCards").map { it.asJsonObject }.first { it.get("cardNumber").asString == number }
    }

    @Test
    fun j45_theProfileTabShowsTheOwnProfile() {
        openProfile()
        // the own profile also shows what is hidden from others (the address)
        waitForText("Oudegracht 1, 3511 AA, Utrecht")
        waitForText("Rowing Committee")
        assertTrue(host.server.requests.contains("GET /members/users/me"))
    }

    @Test
    fun j09_loggingOutClearsTheSessionAndReturnsToTheStart() {
        openProfile()
        tap("Log out")
        waitForText("Are you sure you want to log out?")
        tapLast("Log out")
        waitForText("Log in as a member")
        // Logging out leaves user 1 on the server, unlike deleting the account.
        assertNotNull(user("1"))
    }

    @Test
    fun j10_deletingTheAccountRemovesItOnTheServer() {
        openProfile()
        tap("Delete account")
        waitForText("Are you sure you want to delete your account? All your data will be permanently removed. This cannot be undone.")
        tapLast("Delete account")
        waitForText("Log in as a member")
        assertNull(user("1"))
        assertTrue(host.server.requests.contains("DELETE /members/users/me"))
    }

    @Test
    fun j46_editPersonalDataAndPictureSavesBoth() {
        openProfile()
        // Several Edit icons can show; the one next to My details opens the personal data form.
        compose.onAllNodes(hasContentDescription("Edit") and hasAnySibling(hasText("My details"))).onFirst().click()
        waitForText("Change photo")
        waitFor { shows("Utrecht") }
        // The city field is found by its current text, and its whole content is replaced.
        compose.onNode(hasSetTextAction() and hasText("Utrecht")).performTextReplacement("Amsterdam")
        tap("Change photo")
        // Gallery is tapped only when a source chooser shows; answerImagePicker then supplies the
        // image.
        if (shows("Gallery")) tap("Gallery")
        answerImagePicker()
        // Once no progress indicator is left, the picture upload has finished and Save can be
        // tapped.
        waitFor { compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() }
        tap("Save")
        waitForText("Your profile has been saved.")
        val me = user("1")!!
        assertEquals("Amsterdam", me.get("city").asString)
        // The new picture's URL contains profile-1-, which shows the upload was stored for user 1.
        assertTrue(me.get("imageUrl").asString.contains("profile-1-"))
        assertTrue(host.server.requests.containsAll(listOf("POST /members/profilepictureupdate", "POST /members/userupdate")))
        tapLast("OK")
        // back on the profile, which reloads with the new picture (the address may come from a load
        // that crossed the update, so the server's copy above is what counts for it)
        waitFor { host.server.requests.any { it.startsWith("GET /images/profile-1-") } }
    }

    @Test
    fun j47_topSectionShortcutsOpenTheCardsAndALink() {
        openProfile()
        tap("Association website")
        // The shortcut starts a VIEW intent right away, read from the application's shadow.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/association", opened.dataString)
        tap("My member cards")
        waitForText("Card number MC-1001")
    }

    @Test
    fun j48_cardTransactionsAreShownAndTheCardCanBeBlocked() {
        openCards()
        tap("Card number MC-1001")
        // one section per day with its total; a tap opens its transactions
        waitFor { compose.onAllNodes(hasText("15,00", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText("15,00", substring = true) and hasClickAction()).onFirst().click()
        waitForText("Lunch")
        waitForText("Top-up")
        tap("Block card")
        // The dialog's confirming button reads Try again and is tapped as the last such node.
        tapLast("Try again")
        waitForText("Card blocked")
        assertTrue(card("MC-1001").get("isBlocked").asBoolean)
    }

    /** Accepts the terms, fills the card form with [number] and a photo, and sends it. */
    private fun addCard(number: String) {
        openCards()
        compose.onNode(hasContentDescription("Add member card")).click()
        tap("I agree")
        waitForText("Add member card")
        // The card number goes into the first editable field.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement(number)
        tap("Add photo")
        if (shows("Gallery")) tap("Gallery")
        answerImagePicker()
        // The Add photo button goes away once a photo is attached.
        waitFor { !shows("Add photo") }
        tap("Add card")
    }

    @Test
    fun j49_acceptingTheTermsOpensTheFormAndACardIsAdded() {
        addCard("MC-2002")
        waitForText("Card MC-2002 has been added to your account.")
        // The added card belongs to user 1, the logged-in member.
        assertEquals("1", card("MC-2002").get("userId").asString)
        tapLast("OK")
        waitForText("Card number MC-2002")
    }

    @Test
    fun j49_aCardRegisteredBeforeIsRefusedWithTheServersMessage() {
        addCard("MC-1001")
        waitForText("Card MC-1001 is already registered.")
        // The refused card stays registered only once, and the server's message is shown as is.
        assertEquals(1, state { s -> s.getAsJsonArray("memberCards").count { it.asJsonObject.get("cardNumber").asString == "MC-1001" } })
    }
}
