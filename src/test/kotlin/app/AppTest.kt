package app

import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import nl.fentevex.base.FentevexMainActivity
import org.junit.Rule
import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.robolectric.Shadows.shadowOf
import org.junit.rules.RuleChain
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.AppHost

/** The app as the launcher starts it, against the stub server; helpers act as a user would. */
abstract class AppTest {
    protected val host = AppHost()
    protected val compose = createAndroidComposeRule<FentevexMainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    // before the first Compose screen there is no hierarchy to look in
    protected fun shows(text: String) =
        runCatching { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false)

    /** Whether [text] shows, alone or within a longer text (a name with a birthday mark, a page's sentence). */
    protected fun showsSub(text: String) =
        runCatching { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false)

    /** One try to bring [text] into view: scroll a list that holds it (there may be a pager around it), else swipe the last list. */
    protected fun reveal(text: String) = runCatching {
        if (showsSub(text)) return@runCatching
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        val found = (0 until lists.fetchSemanticsNodes().size).any { runCatching { lists[it].performScrollToNode(hasText(text, substring = true)) }.isSuccess }
        // a swipe where the list does not offer to scroll to a node
        if (!found) lists.onLast().performTouchInput { swipeUp() }
    }

    /** Scrolls until [text] is shown, trying again while the list loads. */
    protected fun scrollTo(text: String) = waitFor { reveal(text); showsSub(text) }

    protected fun waitForText(text: String) = compose.waitUntil(45_000) { shows(text) }

    protected fun waitFor(condition: () -> Boolean) = compose.waitUntil(45_000) { ShadowLooper.idleMainLooper(); condition() }

    protected fun waitForDialog(): AlertDialog {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    protected fun tap(text: String) {
        waitForText(text)
        compose.onAllNodesWithText(text).onFirst().click()
    }

    /** A tap through the node's click action, as accessibility services do (no touch injection); a disabled node refuses it, as it does a user. */
    protected fun SemanticsNodeInteraction.click() = assertIsEnabled().performSemanticsAction(SemanticsActions.OnClick)

    /** Types into the [index]th (from 0) editable field on screen. */
    protected fun type(index: Int, text: String) = compose.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)

    /** Logs in through the login screen as a seeded user and waits for the main screen. */
    protected fun logIn(email: String = "member@example.com", password: String = "secret") {
        tap(if (email.startsWith("alumnus")) "Log in as an alumnus" else "Log in as a member")
        waitForText("Password")
        type(0, email)
        type(1, password)
        tap("By logging in, you agree to the privacy statement.")
        compose.onAllNodes(hasText("Log in") and hasClickAction()).onFirst().click()
        waitForText("More")
    }

    /** The host's side of the image picker: it answers the app's pick request with a picture file. */
    protected fun answerImagePicker() {
        val file = File.createTempFile("picked", ".png").apply { deleteOnExit() }
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)
        var answered = false
        waitFor {
            compose.activityRule.scenario.onActivity { activity ->
                val shadow = shadowOf(activity)
                shadow.nextStartedActivityForResult?.let {
                    shadow.receiveResult(it.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
                    answered = true
                }
            }
            answered
        }
    }

    protected fun restart() = compose.activityRule.scenario.onActivity { it.setupSession() }

    protected fun back() = compose.activityRule.scenario.onActivity { @Suppress("DEPRECATION") it.onBackPressed() }

    /** Runs [block], printing the screen's semantics tree if it fails. */
    protected fun dumping(block: () -> Unit) = try { block() } catch (e: Throwable) {
        println("==== screen at failure\n" + runCatching { compose.onAllNodes(isRoot()).printToString(40) }.getOrElse { it.toString() }); throw e
    }
}
