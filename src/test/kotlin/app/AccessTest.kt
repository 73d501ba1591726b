/*
 * Robolectric tests of the entry paths, driving the app as a user against the stub server. They
 * check the screens as well as the state and request log the server keeps. Tests change the
 * server's app config or add a survey under a lock on the server state, then restart or recreate
 * the activity so the app reads the change.
 */
package app

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import app.core.AppConfig
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J02, J04, J06, J07, J08: onboarding, activation, forgotten password, info pages, entry survey. */
@RunWith(RobolectricTestRunner::class)
class AccessTest : AppTest() {
    /**
     * Returns the live JSON object, so changes made through it reach the server's config.
     */
    private fun config(scope: String) = host.server.state.getAsJsonObject("appconfig").getAsJsonObject(scope)

    private fun startedIntent(): Intent {
        var started: Intent? = null
        // Polls the shadow activity until it reports a started activity; nextStartedActivity takes
        // that activity from the queue.
        waitFor { compose.activityRule.scenario.onActivity { started = shadowOf(it).nextStartedActivity }; started != null }
        return started!!
    }

    /** Taps the link inside the checkbox label [label] (the link's own click node). */
    private fun tapLink(label: String) {
        waitForText(label)
        // Tapping the label text itself ticks the box, as tap(permission) does below; the link is
        // a separate clickable child of the label.
        compose.onNode(hasClickAction() and hasParent(hasText(label))).click()
    }

    @Test
    fun onboardingIsShownOnceWhenEnabled() {
        synchronized(host.server.state) { config("general").addProperty("onboardingEnabled", true) }
        restart()
        waitForText("Welcome to the association")
        compose.onAllNodesWithText("Get started").onFirst().click() // hidden before the last page: does nothing
        // The first restart, before onboarding is finished, shows it again.
        restart()
        waitForText("Welcome to the association")
        tap("Skip")
        tap("Get started")
        waitForText("Log in as a member")
        // After Get started, a restart goes straight to the login choice.
        restart()
        waitForText("Log in as a member")
        assertFalse(shows("Welcome to the association"))
    }

    private val permission = "I give permission to load my details from the member administration into the app. More information"

    @Test
    fun anAlumnusActivatesTheAccountThenLogsIn() {
        synchronized(host.server.state) { config("alumni").addProperty("accountActivationEnabled", true) }
        restart()
        tap("Log in as an alumnus")
        tapLink(permission)
        waitFor { showsSub("Enter the e-mail address the association knows you by.") }
        // Back returns from the info page to the activation form.
        back()
        waitForText("Email address")
        type(0, "alumnus@example.com")
        // Requiring a click action skips non-clickable nodes with the same text.
        val activate = compose.onAllNodes(hasText("Activate account") and hasClickAction()).onFirst()
        activate.assertIsNotEnabled() // the data-usage box is not ticked yet
        tap(permission)
        activate.click()
        waitForText("Your account has been activated")
        // The stub records each activation; the first one must carry the typed address.
        assertEquals("alumnus@example.com", host.server.state.getAsJsonArray("activations")[0].asJsonObject["email"].asString)
        tap("Log in")
        waitForText("Password")
    }

    @Test
    fun forgotPasswordOpensTheConfiguredUrl() {
        tap("Log in as a member")
        tap("Forgot password?")
        val intent = startedIntent()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(AppConfig.membersTheme.getForgotPasswordUrl(), intent.dataString)
    }

    private val privacy = "By logging in, you agree to the privacy statement."

    @Test
    fun theInfoPagesShowTheirText() {
        tap("Log in as a member")
        tapLink(privacy)
        waitFor { showsSub("We only store what the association needs to run.") }
        // The request log holds its entries as method and path.
        assertTrue(host.server.requests.contains("GET /members/privacyStatement"))
        back()
        // Clickable nodes without text, description, toggle state or editable text, outside the
        // privacy label, leave only icon buttons.
        val unlabelled = !hasParent(hasText(privacy)) and SemanticsMatcher("icon button") {
            it.config.getOrNull(SemanticsProperties.Text) == null && it.config.getOrNull(SemanticsProperties.ContentDescription) == null &&
                it.config.getOrNull(SemanticsProperties.ToggleableState) == null && it.config.getOrNull(SemanticsProperties.EditableText) == null
        }
        waitForText("Forgot password?")
        compose.onAllNodes(hasClickAction() and unlabelled).onLast().click() // the help icon, after the back arrow
        waitForText("Need help?")
        assertTrue(host.server.requests.contains("GET /members/needHelpScreen"))
    }

    /** Logs in, then the server holds an entry survey for the user, which the next start shows. */
    private fun startWithSurvey(required: Boolean) {
        // A survey whose form f-survey has one required radio question, q1, with the options o1
        // and o2.
        val survey = JsonParser.parseString("""{"id":"s1","title":"Welcome survey","description":"<p>Tell us about yourself.</p>",
            "buttonTitle":"Start the survey","required":$required,"form":{"id":"f-survey","title":"Welcome survey","submitButtonText":"Submit",
            "formFields":[{"id":"q1","label":"How did you hear of us?","type":"radio-buttons-field","isRequired":true,
            "options":[{"id":"o1","value":"Friends"},{"id":"o2","value":"Open day"}]}]}}""").asJsonObject
        logIn()
        synchronized(host.server.state) {
            host.server.state.add("survey", survey)
            host.server.state.getAsJsonArray("forms").add(survey["form"])
        }
        // Recreating the activity makes the app start again, now with the survey on the server.
        compose.activityRule.scenario.recreate()
        waitForText("Start the survey")
    }

    @Test
    fun aRequiredEntrySurveyCannotBeSkippedAndIsSubmitted() {
        startWithSurvey(required = true)
        assertFalse(shows("Close")) // only an optional survey has a close action
        tap("Start the survey")
        tap("Open day")
        tap("Submit")
        waitForText("Thank you for completing the survey!")
        val stored = host.server.state.getAsJsonArray("formSubmissions").last().asJsonObject
        assertEquals("f-survey", stored["formId"].asString)
        // Answers are stored by field id with the chosen option's id, so Open day is stored as o2.
        assertEquals("o2", stored.getAsJsonObject("values")["q1"].asString)
    }

    @Test
    fun anOptionalEntrySurveyCanBeSkippedToTheMainScreen() {
        startWithSurvey(required = false)
        tap("Close")
        waitForText("Close survey?")
        // Close appears both on the screen and in the dialog; the ancestor match picks the dialog
        // button.
        compose.onNode(hasText("Close") and hasAnyAncestor(isDialog())).click()
        // More is also what logIn waits for as the sign of the main screen.
        waitForText("More")
        assertFalse(shows("Start the survey"))
    }
}
