package app

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J03 and J05: choose the member login and log in with the seeded member. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    @Test
    fun aMemberLogsInAndLandsOnTheMainScreen() {
        logIn()
        assertTrue(host.server.requests.containsAll(listOf("POST /members/login", "GET /members/users/me")))
    }
}
