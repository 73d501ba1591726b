/*
 * Robolectric Compose tests that drive the calendar, event enrolment, a form opened from the More
 * menu and that form's pickers, checking both what the screen shows and what the in-process server
 * stored. Each test logs in, moves by tapping visible text, and waits for text or a recorded
 * request before it asserts. Reads of host.server.state take a lock on that object, as does the
 * seeding in the two-years test. The top-level stepperPlus finds a stepper's + button by its
 * position, because the button has no text of its own; the form test uses it for both guests and
 * meals.
 */
package app

import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.time.ZoneOffset
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J32 (calendar and an event), J33 (enrol; url events), J34 (a form from the More menu), J68 (shared pickers). */
@RunWith(RobolectricTestRunner::class)
class CalendarTest : AppTest() {
    /**
     * Matches only nodes that carry the text and are clickable, so a plain label with the same
     * words is never picked; of several such buttons, the first is used.
     */
    private fun button(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).onFirst()

    /**
     * Each stored form submission as a JsonObject, read from the server's "formSubmissions" array
     * while holding the state lock.
     */
    private fun submissions() = synchronized(host.server.state) { host.server.state.getAsJsonArray("formSubmissions").map { it.asJsonObject } }

    /**
     * Callers start on a loaded form: the test returns only once the form's title "Committee
     * sign-up" is on screen.
     */
    private fun openForm() {
        logIn()
        tap("More")
        // The menu item is scrolled to before it is tapped, so the tap has an on-screen node to
        // hit.
        scrollTo("Join a committee")
        tap("Join a committee")
        waitForText("Committee sign-up")
    }

    @Test
    fun j32_theCalendarTabListsEventsAndOpensOne() {
        logIn()
        tap("Calendar")
        waitForText("Alumni reunion")
        tap("Drinks at the society")
        // Opening the event must fetch its detail from the server, not just reuse the list entry.
        waitFor { "GET /members/calendar/e1" in host.server.requests }
        waitForText("Everyone welcome.")                            // the event's HTML text
    }

    @Test
    fun j33_enrolSubmitsTheEventFormAndAUrlEventOpensItsLink() {
        logIn()
        tap("Calendar")
        tap("Pub quiz")
        waitForText("Players")
        button("Enrol").assertIsNotEnabled() // the team name is required
        // Fills the first text field, the team name, which is what enables Enrol.
        type(0, "Quizzers")
        button("Enrol").assertIsEnabled().click()
        // The last clickable "Sign up" is the confirming one, on top of the event screen.
        compose.onAllNodes(hasText("Sign up") and hasClickAction()).onLast().click()
        waitForText("You have signed up for this event.")
        // single() also fails the test unless exactly one submission was stored.
        val stored = submissions().single()
        assertEquals("f2", stored.get("formId").asString)
        assertEquals("Quizzers", stored.getAsJsonObject("values").get("team").asString)

        // After the confirmation is closed, the url event is opened; its button starts an activity
        // instead of showing a screen.
        tap("OK")
        tap("Alumni reunion")
        button("Get tickets").click()
        // The application's shadow records started activities: the loop waits until one appears,
        // then nextStartedActivity takes it.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitFor { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/tickets", intent.dataString)
    }

    @Test
    fun j32_eventsOfOneMonthInTwoYearsGetTwoSections() = dumping {
        // One hour ahead in UTC keeps all three events in the future. If now is in March, y1 and
        // y3 fall in March of consecutive years and y2 in May, so the list has three month
        // sections, and the second March comes after May.
        val next = ZonedDateTime.now(ZoneOffset.UTC).plusHours(1)
        // Only id, title and date differ between the events; the date is sent as epoch seconds.
        fun event(id: String, title: String, at: ZonedDateTime) = JsonParser.parseString("""{"id": "$id", "title": "$title",
            "date": ${at.toEpochSecond()}, "startTime": "20:00", "endTime": "22:00", "location": "The bar",
            "text": "<p>Dinner.</p>", "imageUrl": "", "type": "standard"}""")
        // JsonObject.add replaces any seeded "calendar" array, so the screen shows only these
        // three events.
        synchronized(host.server.state) { host.server.state.add("calendar", JsonArray().apply {
            add(event("y1", "This year's dinner", next)); add(event("y2", "Spring party", next.plusMonths(2)))
            add(event("y3", "Next year's dinner", next.plusYears(1)))
        }) }
        logIn()
        tap("Calendar")
        // The last event is scrolled to, so all three titles are on screen and have bounds.
        scrollTo("Next year's dinner")
        // single() also checks that each title appears exactly once; a smaller top means higher on
        // the screen.
        val top = { title: String -> compose.onAllNodesWithText(title).fetchSemanticsNodes().single().boundsInRoot.top }
        assertTrue(top("Spring party") < top("Next year's dinner"))  // its own section, after the spring
    }

    @Test
    fun j34_aFormFromTheMoreMenuRefusesMissingRequiredFieldsAndIsStored() {
        openForm()
        // An empty form cannot be sent.
        button("Send").assertIsNotEnabled()
        // The name is the first text field.
        type(0, "Ann")
        tap("Add photo")
        answerImagePicker()                 // kept while the meals menu is pushed on top
        waitFor { !shows("Add photo") }     // the picked photo is shown in the field
        // Picks one committee and one day; they are checked below as "c-sport" and ["d-thu"].
        tap("Sports committee")
        tap("Thursday")
        compose.stepperPlus().click()       // guests: 1
        tap("Choose meals")                 // the menu field opens its own screen
        waitForText("Vegetarian")
        // On the meals screen, the first stepper showing 0 belongs to Vegetarian, which goes to 1.
        compose.stepperPlus().click()
        tap("Save")
        tap("Vegetarian, Fish")             // reopened, the stepper goes on from the saved count
        waitForText("Vegetarian")
        // The stepper that now shows 1 is Vegetarian's, so it goes to 2; that is the "value":2
        // checked below.
        compose.stepperPlus("1").click()
        tap("Save")
        waitForText("Vegetarian, Fish")
        button("Send").assertIsNotEnabled() // the rules checkbox is still required
        tap("I accept the committee rules")
        button("Send").assertIsEnabled().click()
        waitForText("Thank you! Your response has been submitted.")
        // Every value comes back as a string: the days as a JSON array, the guests as a number,
        // the checkbox as "true", the meals as JSON holding id and value pairs, and the photo as a
        // file name.
        val values = submissions().single().getAsJsonObject("values")
        assertEquals("Ann", values.get("name").asString)
        assertEquals("c-sport", values.get("committee").asString)
        assertEquals("[\"d-thu\"]", values.get("days").asString)
        assertEquals("1", values.get("guests").asString)
        assertEquals("true", values.get("rules").asString)
        assertTrue(values.get("meals").asString.contains("\"id\":\"meal-veg\",\"value\":2"))
        assertTrue(values.get("photo").asString.endsWith(".jpg"))
    }

    @Test
    fun j68_theFormsPickersOfferTheFieldsOptions() {
        openForm()
        // "Select" labels both an empty picker field and the picker's confirm button, so the taps
        // open a field, choose an option, and confirm.
        tap("Select")                       // study year (dropdown)
        tap("Second year")
        tap("Select")                       // the picker's button
        waitForText("Second year")
        tap("Select")                       // arrival time
        tap("21:00")
        tap("Select")
        waitForText("21:00")
        // The year chosen first must still be shown after the time picker has been used.
        assertTrue(shows("Second year"))
    }
}

/** The + of the first stepper on screen that shows [value]: the nearest tappable to the right of it. */
internal fun ComposeTestRule.stepperPlus(value: String = "0"): SemanticsNodeInteraction {
    runCatching { onAllNodes(hasText(value)).onFirst().performScrollTo() }   // bounds are clipped off screen
    // The value's bounds, taken after the scroll so that they are not clipped.
    val number = onAllNodes(hasText(value)).fetchSemanticsNodes().first().boundsInRoot
    val taps = onAllNodes(hasClickAction())
    // A clickable node qualifies when its vertical centre lies within the value's top and bottom
    // and it starts at or to the right of the value's right edge; the one furthest left wins. With
    // the value at x 100–120, y 50–70, a minus at left 60 is excluded and a plus at left 130,
    // centre y 60, is chosen. If nothing qualifies, minBy throws.
    val index = taps.fetchSemanticsNodes().withIndex()
        .filter { (_, n) -> n.boundsInRoot.center.y in number.top..number.bottom && n.boundsInRoot.left >= number.right }
        .minBy { (_, n) -> n.boundsInRoot.left }.index
    // The index is valid only if the node order is the same as when the nodes were fetched.
    return taps[index]
}
