/*
 * Robolectric tests reserve a room through the More menu: activity, room, day and time block, form
 * and terms. openRoomPicker, chooseRoom and openToday run in that order to reach today's block
 * list. Results are checked in the server's reserve.reservations array, read under the state lock.
 */
package app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** J59: reserve a room (activity → room → day and block → form → terms → reservation). */
@RunWith(RobolectricTestRunner::class)
class ReservationTest : AppTest() {
    /**
     * Both the day that is tapped and the date that is checked come from this one value.
     */
    private val today = LocalDate.now()

    private fun reservations() = synchronized(host.server.state) {
        host.server.state.getAsJsonObject("reserve").getAsJsonArray("reservations").map { it.asJsonObject }
    }

    /** From the start to the room picker, with [activity] chosen. */
    private fun openRoomPicker(activity: String) {
        logIn()
        tap("More")
        scrollTo("Reserve a room")
        tap("Reserve a room")
        tap("Select an activity")
        tap(activity)
        tap("Select")
        tap("Any")                                             // the room field, "any room" by default
        // showsSub matches part of a text; the room list is ready once Library appears.
        waitFor { showsSub("Library") }
    }

    private fun chooseRoom(room: String) {
        compose.onAllNodesWithText(room, substring = true).onFirst().click()
        tap("Select")
        waitForText("Continue")
    }

    private fun openToday() {
        tap("Continue")
        waitFor { host.server.requests.contains("GET /members/reserve/days") }
        // Days are tapped by their day-of-month number, for example 7 for the 7th.
        tap(today.dayOfMonth.toString())
        waitForText("09:00 - 12:00")
    }

    @Test
    fun j59_aMemberReservesARoomBlock() {
        openRoomPicker("Band rehearsal")
        chooseRoom("Music room")
        openToday()
        tap("09:00 - 12:00")                                   // the preferred room's block comes first
        waitForText("Note")
        // One step up on the people stepper, stored below as general[people] = 1.
        compose.stepperPlus().click()
        compose.onAllNodes(hasText("I agree to the", substring = true) and hasClickAction()).onFirst().click()
        // Reserve must be enabled once the terms are accepted.
        compose.onAllNodes(hasText("Reserve") and hasClickAction()).onFirst().assertIsEnabled().click()
        waitForText("Your room has been reserved.")
        val stored = reservations().single()
        assertEquals("r1", stored.get("roomId").asString)
        assertEquals("r1-b1", stored.get("blockId").asString)
        assertEquals(today.toString(), stored.get("date").asString)
        assertEquals("1", stored.getAsJsonObject("values").get("general[people]").asString)
    }

    @Test
    fun aTakenBlockIsShownOccupiedAndOnlyTheActivitysRoomsAreOffered() {
        synchronized(host.server.state) {
            host.server.state.getAsJsonObject("reserve").getAsJsonArray("reservations").add(host.server.run {
                // Another member's reservation of block r2-b2 for today, added before the app
                // loads the days.
                obj("id" to "x", "userId" to "2", "activityId" to "a1", "roomId" to "r2", "blockId" to "r2-b2", "date" to today.toString())
            })
        }
        openRoomPicker("Study session")
        assertFalse(showsSub("Music room"))                    // not a room of this activity
        chooseRoom("Library")
        openToday()
        // The afternoon block lies below the first screen, so the list is scrolled to it.
        scrollTo("13:00 - 17:00")
        waitForText("Occupied")                                 // 13:00 - 17:00 in the library is taken
    }
}
