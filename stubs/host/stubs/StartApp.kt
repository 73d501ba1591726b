package stubs

import android.app.Dialog
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import nl.fentevex.base.FentevexMainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command's host: starts the stub server, launches the app under Robolectric through
 * the manifest's launcher activity, prints what the screen shows after each step ([tap] marks what
 * can be tapped, [N] numbers the editable fields) and reads commands from standard input:
 * `tap TEXT`, `type N TEXT`, `back`, `shot FILE.png`, `quit`.
 */
fun main() {
    val result = JUnitCore.runClasses(StartApp::class.java)
    result.failures.forEach { println(it.trace) }
    System.exit(0)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val host = AppHost()
    private val compose = createAndroidComposeRule<FentevexMainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    private fun settle() {
        // let requests to the stub server come back and the screen update
        repeat(20) { Thread.sleep(100); compose.waitForIdle() }
    }

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun printScreen() {
        println("---- screen ----")
        var field = 0
        fun walk(node: SemanticsNode, depth: Int) {
            val c = node.config
            val words = (c.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                (c.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) } ?: emptyList()) +
                (c.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())
            val marks = buildString {
                if (c.contains(SemanticsActions.SetText)) append("[${++field}] ")
                if (c.contains(SemanticsActions.OnClick)) append("[tap] ")
            }
            if (words.isNotEmpty() || marks.isNotEmpty()) println("  ".repeat(depth) + marks + words.joinToString(" | "))
            node.children.forEach { walk(it, depth + 1) }
        }
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { walk(it, 0) }
        dialog()?.let { d ->
            println("---- dialog ----")
            fun views(v: View) {
                if (v is Button && v.isShown) println("[tap] ${v.text}")
                else if (v is TextView && v.isShown && v.text.isNotEmpty()) println(v.text)
                if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i))
            }
            views(d.window!!.decorView)
        }
    }

    private fun tap(text: String) {
        val button = dialog()?.let { d ->
            fun find(v: View): Button? = if (v is Button && v.text.toString() == text) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(d.window!!.decorView)
        }
        if (button != null) button.performClick()
        else compose.onAllNodes((hasText(text) or hasContentDescription(text)) and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test
    fun session() {
        settle()
        printScreen()
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            val line = input.readLine()?.trim() ?: break
            val (command, rest) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            try {
                when (command) {
                    "quit" -> return
                    "tap" -> tap(rest)
                    "type" -> rest.split(" ", limit = 2).let { (n, text) ->
                        compose.onAllNodes(hasSetTextAction())[n.toInt() - 1].performTextReplacement(text)
                    }
                    "back" -> compose.activityRule.scenario.onActivity { @Suppress("DEPRECATION") it.onBackPressed() }
                    "shot" -> File(rest).outputStream().use {
                        compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
                    }
                    else -> println("commands: tap TEXT | type N TEXT | back | shot FILE.png | quit")
                }
            } catch (e: Throwable) {
                println("could not do that: ${e.message?.lineSequence()?.firstOrNull()}")
            }
            settle()
            printScreen()
        }
    }
}
