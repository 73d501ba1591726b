package app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import app.navigation.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J03 and J05: choose the member login and log in with the seeded member; the form's and server's refusals. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    @Test
    fun aMemberLogsInAndLandsOnTheMainScreen() {
        logIn()
        assertTrue(host.server.requests.containsAll(listOf("POST /members/login", "GET /members/users/me")))
        // the main screen is the root: back from it leaves the app, not to the login chooser
        tap("More")
        back()
        compose.waitForIdle()
        assertFalse(shows("Log in as a member"))
        assertEquals(listOf(MainScreen::class), compose.activity.getScreenStack().screenStack.map { it::class })
    }

    @Test
    fun anUntickedPrivacyBoxKeepsLoginOffAndAWrongPasswordShowsTheError() {
        tap("Log in as a member")
        waitForText("Password")
        type(0, "member@example.com")
        type(1, "wrong")
        val logInButton = compose.onAllNodes(hasText("Log in") and hasClickAction()).onFirst()
        logInButton.assertIsNotEnabled()
        tap("By logging in, you agree to the privacy statement.")
        logInButton.click()
        waitForText("Login failed")
        assertTrue(!host.server.requests.contains("GET /members/users/me"))
    }
}
