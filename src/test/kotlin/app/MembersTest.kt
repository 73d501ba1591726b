/*
 * UI tests for member profiles and the almanac: following, congratulating, the daily chug, groups
 * and their members, houses on a map, group admin edits, and membership change requests, whether
 * approved or one's own. Navigation helpers open the almanac, a profile or a group from the More
 * menu, and server state is read under its lock through user(), state() and rowing(). Views from
 * the window's own hierarchy are walked where the map draws Android views instead of Compose
 * nodes. Dialog buttons are told apart from buttons with the same label by taking the last
 * clickable match.
 */
package app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.compose.ui.semantics.getOrNull
import android.view.ViewGroup
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.imageio.ImageIO
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J35–J44: member profiles, follow, congratulate, chug, the almanac, group admin and change requests. */
@RunWith(RobolectricTestRunner::class)
class MembersTest : AppTest() {
    private fun openAlmanac() {
        logIn()
        tap("More")
        // the menu comes from the server into a lazy list: scroll again until the item is there
        waitFor { reveal("Almanac"); shows("Almanac") }
        tap("Almanac")
        waitForText("All members")
    }

    /**
     * The member is found in "All members" and opened.
     */
    private fun openProfile(name: String) {
        openAlmanac()
        tap("All members")
        tapSub(name)
    }

    /**
     * Matches text that only contains the given string, so a row whose text includes the name also
     * matches.
     */
    private fun tapSub(text: String) {
        scrollTo(text)
        compose.onAllNodesWithText(text, substring = true).onFirst().click()
    }

    /**
     * Waits until an icon with the description exists, then clicks the first one.
     */
    private fun tapIcon(description: String) {
        waitFor { compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasContentDescription(description)).onFirst().click()
    }

    private fun openGroup(list: String, name: String) {
        openAlmanac()
        tap(list)
        tap(name)
    }

    /** The Android views (not Compose nodes) under the activity's window. */
    private fun views(): List<View> {
        val out = mutableListOf<View>()
        // Depth-first: a view is added before its children.
        fun walk(v: View) { out += v; if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        // onActivity runs the walk on the activity's thread, and the list is filled before it is
        // returned.
        compose.activityRule.scenario.onActivity { walk(it.window.decorView) }
        return out
    }

    /** Taps the last clickable node with [text]: the button of a dialog on top of the screen. */
    private fun tapLast(text: String) {
        waitForText(text)
        compose.onAllNodes(hasText(text) and hasClickAction()).onLast().click()
    }

    /**
     * first() fails with NoSuchElementException if no user has the id.
     */
    private fun user(id: String): JsonObject = synchronized(host.server.state) {
        host.server.state.getAsJsonArray("users").map { it.asJsonObject }.first { it.get("id").asString == id }
    }

    /**
     * Runs block on the server state while holding its lock, and returns the block's result.
     */
    private fun <T> state(block: (JsonObject) -> T): T = synchronized(host.server.state) { block(host.server.state) }

    @Test
    fun j35_anotherMembersProfileShowsWhatTheyChoseToShow() {
        openProfile("Sanne Jansen")
        waitForText("sanne@example.com")
        // The seed dates her birthday 7000 days before today.
        waitForText(LocalDate.now(ZoneOffset.UTC).minusDays(7000).format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH)))
        // A group she belongs to is part of her profile.
        waitForText("Debating Society")
        // The profile is loaded by user id 3.
        assertTrue(host.server.requests.contains("GET /members/users/3"))
    }

    @Test
    fun j36_followAfterConfirmingThenUnfollow() {
        openProfile("Sanne Jansen")
        waitForText("sanne@example.com")
        // Follow asks for confirmation first.
        tap("Follow")
        waitForText("Do you want to follow Sanne Jansen?")
        // The dialog's Follow is the last one, above the profile's own button.
        tapLast("Follow")
        waitFor { user("1").getAsJsonArray("followingIds").any { it.asString == "3" } }
        // Tapping "Following" unfollows with no confirmation, and the button reads "Follow" again.
        tap("Following")
        waitFor { user("1").getAsJsonArray("followingIds").none { it.asString == "3" } }
        waitForText("Follow")
    }

    @Test
    fun j37_congratulateAMemberOnTheirBirthday() {
        openProfile("Johan Bakker")
        tap("Congratulate")
        waitForText("Do you want to send your congratulations?")
        tapLast("Congratulate")
        // congratulatedBy may be missing at first; ?. with == true treats that as false.
        waitFor { user("2").getAsJsonArray("congratulatedBy")?.any { it.asString == "1" } == true }
    }

    @Test
    fun j38_aChugIsSentOnceADayAndTheLimitIsShown() {
        openProfile("Johan Bakker")
        tap("Send a chug")
        // The first chug of the day is sent and stored once.
        waitFor { showsSub("Your chug has been sent to Johan Bakker") }
        assertEquals(1, state { it.getAsJsonArray("chugs").size() })
        tapLast("OK")
        back()
        // After going back, the same profile is opened again.
        tapSub("Johan Bakker")
        tap("Send a chug")
        waitForText("Chug limit reached")
        // The refused second chug stores nothing.
        assertEquals(1, state { it.getAsJsonArray("chugs").size() })
    }

    @Test
    fun j39_browseTheAlmanac() {
        openAlmanac()
        assertTrue(shows("Groups") && shows("Houses"))
        tap("Groups")
        waitForText("Rowing Committee")
        waitForText("Debating Society")
        back()
        tap("All members")
        waitForText("Sanne Jansen")
        // Browsing fetches the almanac, the groups and the member summaries.
        assertTrue(host.server.requests.containsAll(listOf("GET /members/ixvario", "GET /members/groups", "GET /members/userSummaries")))
    }

    @Test
    fun j40_aGroupShowsItsDetailsAndMembersFilteredByYear() {
        openGroup("Groups", "Rowing Committee")
        waitForText("Organises the rowing races.")
        // The group's members are fetched separately from its details.
        waitFor { "GET /members/groups/g1/members" in host.server.requests }
        scrollTo("Maartje de Vries")
        // Before the filter, Johan Bakker is among the members.
        assertTrue(showsSub("Johan Bakker"))
        tap("All")
        // With "Since 2022" applied, Johan Bakker is expected to drop out of the list.
        tap("Since 2022")
        tap("Apply")
        waitFor { !showsSub("Johan Bakker") }
        // Scrolled to the end again, so that a still-listed Johan would be on screen.
        scrollTo("Maartje de Vries")
        assertFalse(showsSub("Johan Bakker"))
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    fun j40_onAWideScreenTheGroupShowsItsBulletin() {
        openGroup("Groups", "Rowing Committee")
        tap("Bulletin board")
        waitForText("Rowing machine")
    }

    @Test
    fun j41_housesOnAMapATapOnAMarkerOpensTheHouse() {
        openAlmanac()
        tap("Houses")
        waitForText("Huize Zon")
        tapIcon("Show map")
        // Map markers are Android views labelled by content description; the test waits for the
        // marker of De Toren.
        waitFor { views().any { it.contentDescription == "De Toren" } }
        views().first { it.contentDescription == "De Toren" }.performClick()
        // the marker's callout (title and subtitle) opens the house
        waitFor { views().any { it.parent is com.mapbox.maps.MapView && it.hasOnClickListeners() && it !is android.widget.ImageView } }
        // The callout is a clickable child of the MapView that is not an ImageView, which rules
        // out the marker images.
        views().first { it.parent is com.mapbox.maps.MapView && it.hasOnClickListeners() && it !is android.widget.ImageView }.performClick()
        waitForText("Nine rooms and a roof terrace.")
    }

    /**
     * The first seeded group, which these tests treat as the Rowing Committee.
     */
    private fun rowing() = state { it.getAsJsonArray("groups")[0].asJsonObject }

    /** The edit button floats at the bottom of the group, below the (also unlabeled) back button. */
    private fun openGroupEdit() {
        // Matches clickable nodes with neither text nor a content description.
        val unlabeledButton = SemanticsMatcher("unlabeled button") {
            it.config.contains(SemanticsActions.OnClick) && it.config.getOrNull(SemanticsProperties.Text) == null && it.config.getOrNull(SemanticsProperties.ContentDescription) == null
        }
        waitFor { showsSub("Organises the rowing races") }
        val buttons = compose.onAllNodes(unlabeledButton)
        // The unlabelled button lowest on the screen (largest top) is the edit button.
        buttons[buttons.fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.top }.index].click()
        waitForText("Add photo")
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    fun j42_aGroupAdminChangesTheGroupsPhotoDescriptionAndMembers() {
        openGroup("Groups", "Rowing Committee")
        openGroupEdit()
        // The description is the first text field.
        type(0, "Organises the rowing races and the regatta.")
        tap("Add photo")
        answerImagePicker()
        // Waits until no progress indicator is left, so that the photo upload is done before Save.
        waitFor { compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() }
        tap("Save")
        waitFor { rowing().get("description").asString == "Organises the rowing races and the regatta." }
        // The uploaded image's url contains "g1-".
        assertTrue(rowing().get("imageUrl").asString.contains("g1-"))
        // OK closes the dialog shown after saving.
        tapLast("OK")
        // a member's role, then the member's removal
        openGroupEdit()
        tapSub("Johan Bakker")
        waitForText("Role")
        // The role field holds "Member", and its text is replaced with "Treasurer".
        compose.onNode(hasSetTextAction() and hasText("Member")).performTextReplacement("Treasurer")
        tap("Save")
        // A member of the group must now have the role Treasurer.
        waitFor { rowing().getAsJsonArray("members").any { it.asJsonObject.get("role").asString == "Treasurer" } }
        tapSub("Johan Bakker")
        tap("Remove from group")
        // The last "Remove" confirms the removal.
        tapLast("Remove")
        // User 2 is no longer among the group's members.
        waitFor { rowing().getAsJsonArray("members").none { it.asJsonObject.get("userId").asString == "2" } }
    }

    @Test
    fun j43_aManagerApprovesAChangeRequestFromItsNotification() {
        logIn()
        tap("More")
        tapIcon("Notifications")
        // The notification opens the request.
        tap("Membership request")
        waitFor { showsSub("Sanne Jansen") }
        tap("Approve")
        tapLast("Confirm")
        waitForText("Approved")
        // The first change request is marked approved.
        assertEquals("approved", state { it.getAsJsonArray("ixvarioItemUserChangeRequests")[0].asJsonObject.get("status").asString })
        // Approving adds user 3 to the first group's members.
        assertTrue(state { it.getAsJsonArray("groups")[0].asJsonObject.getAsJsonArray("members").any { m -> m.asJsonObject.get("userId").asString == "3" } })
    }

    @Test
    fun j44_ownMembershipsWithYearsAndOwnChangeRequests() {
        logIn()
        tap("Profile")
        waitForText("Rowing Committee")
        // the second edit button, at "My groups" (the first edits the personal details)
        val editGroups = {
            waitFor { compose.onAllNodes(hasContentDescription("Edit")).fetchSemanticsNodes().size > 1 }
            compose.onAllNodes(hasContentDescription("Edit"))[1].click()
        }
        editGroups()
        // The editor shows the existing membership's start year.
        waitForText("Since 2022")
        // new years for a membership, and a group to join (a change request for its manager)
        tap("Rowing Committee")
        tap("Debating Society")
        // Joining a group asks for a start year, typed as the first field.
        waitForText("Start year")
        type(0, "2024")
        tap("Add")
        tapSub("Rowing Committee")
        // The membership's year field is waited for, then changed from 2022 to 2021.
        waitFor { compose.onAllNodes(hasSetTextAction() and hasText("2022")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction() and hasText("2022")).performTextReplacement("2021")
        tap("Save")
        // "Start year" disappearing shows that the membership dialog closed.
        waitFor { !shows("Start year") }
        back()
        tap("Save")
        // Continue confirms saving both changes.
        tapLast("Continue")
        // The existing membership now starts in 2021.
        assertEquals(2021L, state { it.getAsJsonArray("groups")[0].asJsonObject.getAsJsonArray("members")[0].asJsonObject.get("startYear").asLong })
        // The new group becomes a change request for g2 with start year 2024, not a membership.
        assertTrue(state { it.getAsJsonArray("ixvarioItemUserChangeRequests").any { r -> r.asJsonObject.get("itemId").asString == "g2" && r.asJsonObject.get("startYear").asInt == 2024 } })
        editGroups()
        waitForText("Since 2021")
        tap("Change requests")
        waitForText("Debating Society")
        scrollTo("De Toren")
        // The list of one's own change requests is fetched from the server.
        assertTrue("GET /members/users/me/ixvarioItemUserChangeRequests" in host.server.requests)
    }
}
