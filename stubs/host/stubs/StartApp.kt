package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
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
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.LocalDate
import java.util.concurrent.TimeUnit

/**
 * The start command's host: starts the stub server, launches the app under Robolectric through
 * the manifest's launcher activity, prints what the screen shows after each step ([tap N] numbers
 * what can be tapped, "off" when it is disabled; [N] numbers the editable fields and date pickers) and reads
 * commands from standard input: `tap TEXT`, `tap #N`, `type N TEXT` (a date as 2027-01-15), `swipe left|right`,
 * `back`, `restart`, `shot FILE.png`, `quit`.
 */
fun main() {
    val result = JUnitCore.runClasses(StartApp::class.java)
    result.failures.forEach { println(it.trace) }
    System.exit(0)
}

/** A line of the printout: its words, its window (later ones lie above) and the Compose node or Android view behind it. */
private class Item(val depth: Int, val words: List<String>, val window: Int, val thing: Any, val tap: Boolean, val field: Boolean, val off: Boolean)

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val host = AppHost()
    private val compose = createAndroidComposeRule<FentevexMainActivity>()
    private var targets = listOf<Any>() // what the last printout numbered [tap N]
    private var fields = listOf<Any>() // and [N]

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    // fetching the roots waits for Compose to be idle; a screen of Android views has none
    private fun roots() = compose.onAllNodes(isRoot()).fetchSemanticsNodes(atLeastOneRootRequired = false)

    private fun settle() {
        // let requests to the stub server come back, the app's clock run on and the screen update
        repeat(20) { Thread.sleep(100); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); roots() }
    }

    private fun words(c: SemanticsConfiguration) = (c.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
        listOfNotNull(c.getOrNull(SemanticsProperties.EditableText)?.text) + (c.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    private fun dialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** What the screen shows, window by window from the bottom. */
    private fun screen(): List<Item> {
        val items = mutableListOf<Item>()
        fun walk(node: SemanticsNode, depth: Int, window: Int) {
            val c = node.config
            val words = words(c)
            val field = c.contains(SemanticsActions.SetText)
            val tap = c.contains(SemanticsActions.OnClick)
            if (words.isNotEmpty() || field || tap) items += Item(depth, words, window, node, tap, field, c.contains(SemanticsProperties.Disabled))
            node.children.forEach { walk(it, depth + 1, window) }
        }
        val roots = roots().associateBy { (it.root as ViewRootForTest).view }
        fun views(v: View, depth: Int, window: Int) {
            if (!v.isShown) return
            val count = items.size
            val words = listOfNotNull((v as? TextView)?.text, v.contentDescription).map { it.toString() }.filter { it.isNotEmpty() }
            val tap = v.hasOnClickListeners()
            if (v is ViewRootForTest) roots[v]?.let { walk(it, depth, window) } // Compose, then the Android views in it
            else if (v is DatePicker) items += Item(depth, listOf(LocalDate.of(v.year, v.month + 1, v.dayOfMonth).toString()), window, v, false, true, !v.isEnabled)
            else if (words.isNotEmpty() || tap) items += Item(depth, words, window, v, tap, false, !v.isEnabled)
            val inner = if (items.size > count) depth + 1 else depth
            if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i), inner, window)
        }
        // the activity's window, then each dialog's, then popups
        var decor: View? = null
        compose.activityRule.scenario.onActivity { decor = it.window.decorView }
        val windows = listOf(decor!!) + dialogs().map { it.window!!.decorView }
        windows.forEachIndexed { i, window -> views(window, 0, i) }
        roots.filterKeys { it.isShown && it.rootView !in windows }.values.forEach { walk(it, 0, windows.size) }
        return items
    }

    private fun printScreen() {
        println("---- screen ----")
        val items = screen()
        var field = 0
        var tap = 0
        items.forEachIndexed { i, item ->
            if (i > 0 && item.window != items[i - 1].window) println("---- above ----")
            val marks = buildString {
                if (item.field) append("[${++field}] ")
                if (item.tap) append(if (item.off) "[tap ${++tap} off] " else "[tap ${++tap}] ")
            }
            println(("  ".repeat(item.depth) + marks + item.words.joinToString(" | ")).trimEnd())
        }
        targets = items.filter { it.tap }.map { it.thing }
        fields = items.filter { it.field }.map { it.thing }
    }

    /** The tappable thing showing [text], in the topmost window; failing an equal text, one whose text, trimmed, starts with it. */
    private fun find(text: String): Any? {
        val items = screen().filter { it.tap }
        return items.filter { text in it.words }.ifEmpty { items.filter { it.words.any { w -> w.trim().startsWith(text) } } }
            .maxByOrNull { it.window }?.thing
    }

    /** Scrolls the lists on screen, the topmost first, until one holds a node showing [text]. */
    private fun scrollTo(text: String) {
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        val shows = SemanticsMatcher("shows $text") { n -> words(n.config).any { it.trim().startsWith(text) } }
        lists.fetchSemanticsNodes(atLeastOneRootRequired = false).indices.reversed()
            .firstOrNull { runCatching { lists[it].performScrollToNode(shows) }.isSuccess }
    }

    private fun interaction(node: SemanticsNode) = compose.onAllNodes(SemanticsMatcher("node ${node.id}") { it.id == node.id })[0]

    private fun tap(what: String) {
        val target = if (what.matches(Regex("#\\d+"))) targets.getOrNull(what.drop(1).toInt() - 1)
            else find(what) ?: run { scrollTo(what); find(what) }
        when (target) {
            null -> println("nothing to tap: $what")
            is View -> if (target.isEnabled) target.performClick() else println("disabled")
            is SemanticsNode -> interaction(target).run {
                val node = fetchSemanticsNode()
                if (node.config.contains(SemanticsProperties.Disabled)) println("disabled")
                else {
                    if (node.boundsInRoot.height <= 0f) runCatching { performScrollTo() } // off screen, in a scrolling column if any
                    performSemanticsAction(SemanticsActions.OnClick)
                }
            }
        }
    }

    /** Turns the widest horizontal scroller in sight, as a pager is, by a page: its width, as accessibility services scroll. */
    private fun swipe(direction: String) {
        require(direction == "left" || direction == "right") { "swipe left or swipe right" }
        val pagers = compose.onAllNodes(hasScrollAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
        val (i, pager) = pagers.fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.width }
        val page = pager.size.width.toFloat()
        pagers[i].performSemanticsAction(SemanticsActions.ScrollBy) { it(if (direction == "left") page else -page, 0f) }
    }

    /** Draws the activity's window, and each dialog centred above it, into [file]. */
    private fun shot(file: String) = compose.activityRule.scenario.onActivity { activity ->
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        dialogs().map { it.window!!.decorView }.forEach { v ->
            canvas.save()
            canvas.translate((decor.width - v.width) / 2f, (decor.height - v.height) / 2f)
            v.draw(canvas)
            canvas.restore()
        }
        File(file).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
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
                        when (val field = fields[n.toInt() - 1]) {
                            // as turning the picker does: its change listener hears the new date
                            is DatePicker -> LocalDate.parse(text).let { field.updateDate(it.year, it.monthValue - 1, it.dayOfMonth) }
                            else -> interaction(field as SemanticsNode).performTextReplacement(text)
                        }
                    }
                    "swipe" -> swipe(rest)
                    "back" -> compose.activityRule.scenario.onActivity { @Suppress("DEPRECATION") it.onBackPressed() }
                    "shot" -> shot(rest)
                    "restart" -> compose.activityRule.scenario.recreate() // opened again, with the stored session
                    else -> println("commands: tap TEXT | tap #N | type N TEXT | swipe left|right | back | restart | shot FILE.png | quit")
                }
            } catch (e: Throwable) {
                println("could not do that: ${e.message?.lineSequence()?.firstOrNull()}")
            }
            settle()
            printScreen()
        }
    }
}
