/*
 * Converts an HTML string into a Compose AnnotatedString. parseHtml cleans the markup with
 * HtmlCleaner. handleTags then walks the tag tree depth-first, appending normalised text and line
 * breaks to one shared StringBuilder. Each tag becomes a StyledNode, chosen in createElement
 * through overridable factory methods, that records start and end offsets into that text. The
 * first node made is the root, and its render call applies every style to a builder over the
 * finished text. parseHtml resets all of this state first, so an instance can parse again.
 */
package app.richtext

import android.net.Uri
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import org.htmlcleaner.ContentNode
import org.htmlcleaner.HtmlCleaner
import org.htmlcleaner.TagNode
import java.util.UUID

/**
 * HtmlRenderer.kt : Render text with a reasonable HTML subset
 *
 * @param config HTML Compose configuration, to control the chosen theme of the rendered HTML.
 */
open class HtmlRenderer(val config: HtmlComposeConfig = HtmlComposeConfig.default) {

    /**
     * Holds the result of the latest parseHtml and stays empty until the first parse.
     */
    var annotatedResult = AnnotatedString("")
        private set
    private var rootElement: StyledNode? = null

    private var linkFactory: ((TagNode, String) -> StyledNode?)? = null
    private var fallbackLinkFactory: ((TagNode, String) -> StyledNode?)? = null
    private var customLinkRenderer: ((TagNode) -> StyledNode?)? = null

    private var includedTags: List<String>? = null
    private var excludedTags: List<String>? = null

    /**
     * Parser that cleans the incoming HTML.
     */
    private val parser = HtmlCleaner()
    /**
     * Maps ids returned by registerLink to actions. It is cleared at each parseHtml, so ids from
     * an earlier parse no longer resolve.
     */
    val linkRegistry = mutableMapOf<String, LinkAction>()
    /**
     * For these tags handleTags drops the whole subtree, text included. The parser also prunes
     * script, but style is removed only here.
     */
    private val skippedTags = arrayOf("style", "script")
    private val blockTags = arrayOf("h1", "h2", "h3", "h4", "h5", "h6")
    /**
     * Collects plain text during a parse; every node's start and end are offsets into it.
     */
    private var contentBuilder = StringBuilder("")

    init {
        // Entities are decoded to characters, comments and doctype declarations are omitted, and
        // script and title elements are pruned before the tree is walked.
        parser.properties.apply {
            setTranslateSpecialEntities(true)
            setRecognizeUnicodeChars(true)
            setTransResCharsToNCR(false)
            setOmitComments(true)
            setDeserializeEntities(true)
            setOmitXmlDeclaration(true)
            setOmitDoctypeDeclaration(true)
            setUseCdataForScriptAndStyle(false)
            setPruneTags("script,title")
        }
    }

    /**
     * Prepares line breaks before a tag is opened.
     */
    protected open fun prepareTagBreak(tagName: String) {
        // Avoids doubled gaps. A list opened right after a newline removes that newline, while
        // headings and paragraphs add one only if the text does not already end with one. For
        // example, after a closed paragraph ending in two newlines, a ul leaves just one.
        if (contentBuilder.endsWith("\n")) {
            if (tagName == "ul" || tagName == "ol") {
                contentBuilder.deleteCharAt(contentBuilder.lastIndex)
            }
        } else if (blockTags.contains(tagName)) {
            appendNewlines(1)
        } else if (tagName == "p") {
            appendNewlines(1)
        }
    }

    protected open fun appendNewlines(i: Int) {
        for (n in 0 until i) contentBuilder.append("\n")
    }

    open fun createLinkElement(node: TagNode, href: String): StyledNode? {
        val factory = linkFactory
        if (factory != null) {
            return factory(node, href)
        }
        return LinkElement(node, href, config.linkStyle)
    }

    open fun createHrefElement(node: TagNode): StyledNode? {
        val link = if (node.hasAttribute("href")) {
            node.getAttributeByName("href")
        } else {
            ""
        }
        return if (link.isNotEmpty()) {
            // Relative links are handled by the relative link factory
            val uri = Uri.parse(link)
            if (uri.isRelative) {
                createRelativeLinkElement(node, link)
            } else {
                createLinkElement(node, link)
            }
        } else {
            null
        }
    }

    open fun createRelativeLinkElement(node: TagNode, href: String): StyledNode? {
        return fallbackLinkFactory?.invoke(node, href)
    }

    /**
     * Adds line breaks after an element has been closed.
     */
    protected open fun appendElementEnd(htmlAttribute: StyledNode) {
        // Breaks follow only elements that enclosed text, so empty tags leave no gap. A p gets two
        // newlines; headings, lists and br get one. A br has no children, so start equals end and
        // it reaches the else branch.
        if (htmlAttribute.start != htmlAttribute.end) {
            when (htmlAttribute.node.name) {
                in blockTags -> appendNewlines(1)
                "p" -> appendNewlines(2)
                "ul", "ol" -> appendNewlines(1)
                "br" -> appendNewlines(1)
            }
        } else if (htmlAttribute.node.name == "br") {
            appendNewlines(1)
        }
    }

    open fun createBoldElement(node: TagNode): StyledNode {
        return SpanNode(node, FontWeight.Bold)
    }

    open fun createHeadingElement(node: TagNode): StyledNode {
        val boldAndSizedElement = ContainerNode(node)
        // h1 and h2 get 2em and h3 to h6 get 1.2em, both relative to the surrounding text size.
        val headingSizeUnit = if (arrayOf("h1", "h2").contains(node.name)) {
            2.em
        } else {
            1.2.em
        }

        boldAndSizedElement.appendChild(
            DefaultSpanNode(
                node = node,
                fontSize = headingSizeUnit,
                fontFamily = config.headerFontFamily
            )
        )
        // A colour node is added only when headerTextColor is configured.
        config.headerTextColor?.let {
            boldAndSizedElement.appendChild(SizedNode(node, color = it))
        }
        return boldAndSizedElement
    }

    protected open fun createElement(node: TagNode): StyledNode {
        // Tags outside includedTags, or inside excludedTags, get an unstyled StyledNode.
        // handleTags still walks their children, so their text remains.
        includedTags?.let {
            if (!it.contains(node.name)) {
                return StyledNode(node)
            }
        }
        excludedTags?.let {
            if (it.contains(node.name)) {
                return StyledNode(node)
            }
        }
        return when (node.name) {
            in blockTags -> createHeadingElement(node)
            "i", "em" -> createItalicElement(node)
            "b", "strong" -> createBoldElement(node)
            "li" -> createListItemElement(node)
            "a" -> createAnchorElement(node)
            "u" -> createUnderlineElement(node)
            "sup" -> createSuperscriptElement(node)
            "sub" -> createSubscriptElement(node)
            "span" -> createSpanElement(node)
            else -> createDefaultElement(node)
        }
    }

    open fun createItalicElement(node: TagNode): StyledNode {
        return SpanNode(node, fontStyle = FontStyle.Italic)
    }

    open fun createAnchorElement(node: TagNode): StyledNode {
        val renderer = customLinkRenderer
        // A custom renderer, when set, handles every anchor. If either path returns null, the
        // result is a plain StyledNode, so the link text is kept without link styling.
        val element = if (renderer != null) renderer(node) else createHrefElement(node)
        return element ?: StyledNode(node)
    }

    open fun createListItemElement(node: TagNode): StyledNode {
        // siblingCount counts every child of the parent, text nodes included, and depth is its
        // digit count. With 12 children depth is 2, so item 3 is written as "3.  " plus one pad
        // space. Its indent is textSize/2 × 4, which is 32sp at 16sp.
        val siblingCount = getSiblingCount(node)
        val depth = siblingCount.toString().length
        return if (node.parent?.name == "ol") {
            val listIndex = getListIndex(node)
            contentBuilder.append("$listIndex.  ")
            for (i in 0 until depth - listIndex.toString().length) contentBuilder.append(" ")
            val indentation = config.textSize.div(2)
            ListItemElement(node, indentation.times(depth + 2))
        } else {
            // Unordered items get a bullet and an indent of one textSize.
            contentBuilder.append("\u2022  ")
            ListItemElement(node, config.textSize)
        }
    }

    protected open fun createDefaultElement(node: TagNode): StyledNode {
        return StyledNode(node)
    }

    open fun createSpanElement(node: TagNode): StyledNode {

        val attrs = ContainerNode(node)
        attrs.styleMap.let {
            // parseColor throws IllegalArgumentException for unrecognised strings. The colour is
            // then skipped, while the other properties still apply.
            it["color"]?.let { colorString ->
                try {
                    val color = Color(android.graphics.Color.parseColor(colorString))
                    attrs.appendChild(SizedNode(node, color))
                } catch (e: IllegalArgumentException) {
                    // Fail silently
                }
            }

            // Only the exact values bold, italic and underline are honoured; numeric weights or
            // other keywords add nothing.
            it["font-weight"]?.let { weight ->
                if (weight.contentEquals("bold")) {
                    attrs.appendChild(SpanNode(node, fontWeight = FontWeight.Bold))
                }
            }

            it["font-style"]?.let { style ->
                if (style.contentEquals("italic")) {
                    attrs.appendChild(SpanNode(node, fontStyle = FontStyle.Italic))
                }
            }

            it["text-decoration"]?.let { decoration ->
                if (decoration.contentEquals("underline")) {
                    attrs.appendChild(UnderlineElement(node))
                }
            }
        }
        return attrs
    }

    open fun createSubscriptElement(node: TagNode): StyledNode {
        return SubscriptElement(node)
    }

    open fun createSuperscriptElement(node: TagNode): StyledNode {
        return SuperscriptElement(node)
    }

    open fun createUnderlineElement(node: TagNode): StyledNode {
        return UnderlineElement(node)
    }

    protected open fun appendText(content: String) {
        contentBuilder.append(HtmlText.normalise(content))
    }

    protected open fun handleTags(node: TagNode, parent: StyledNode? = null) {
        // Skipped tags return before any node is created, so neither they nor their text reach the
        // output.
        if (skippedTags.contains(node.name)) return
        val shouldAddNewLine = node.name

        prepareTagBreak(shouldAddNewLine)

        // Record Starting tag
        val index = contentBuilder.length
        // The start offset is taken before createElement runs, so anything a factory appends, such
        // as a list marker, falls inside the element's range.
        val element = createElement(node).apply {
            start = index
        }

        // The first node created, the cleaned document's root, becomes the render root; every
        // later node hangs under it through addChild.
        if (rootElement == null) rootElement = element
        parent?.addChild(element)

        // Parse children
        for (childNode in node.allChildren) {
            if (childNode is ContentNode) {
                // Text directly inside ol or ul, such as whitespace between items, is dropped,
                // while text inside their li children is kept.
                if (node.name != "ol" && node.name != "ul") {
                    appendText(childNode.content)
                }
            } else if (childNode is TagNode) {
                handleTags(childNode, element)
            }
        }

        // Record ending tag
        element.end = contentBuilder.length

        // Add ending action
        appendElementEnd(element)
    }

    /**
     * Counts the li siblings before node, starting at 1, so the third li is 3 even with text nodes
     * between items. It returns -1 if the parent is null or node is not found among its children.
     */
    protected open fun getListIndex(node: TagNode): Int {
        if (node.parent == null) return -1
        var listIndex = 1
        for (sibling in node.parent.allChildren) {
            if (sibling === node) {
                return listIndex
            }
            if (sibling is TagNode && "li" == sibling.name) {
                listIndex += 1
            }
        }
        return -1
    }

    protected open fun getSiblingCount(node: TagNode): Int {
        if (node.parent == null) return -1
        return node.parent.allChildren.size
    }

    open fun registerLink(htmlLink: LinkAction): String {
        // A random UUID keys each action, so repeated registrations of equal actions still get
        // distinct ids.
        val uniqueId = UUID.randomUUID().toString()
        linkRegistry[uniqueId] = htmlLink
        return uniqueId
    }

    open fun parseHtml(html: String): AnnotatedString {
        annotatedResult = AnnotatedString("")
        contentBuilder = StringBuilder("")
        rootElement = null
        linkRegistry.clear()

        // Raw line breaks are removed before cleaning, so output newlines come only from the break
        // logic around tags.
        val cleanedText = html.replace(Regex("[\\n\\r]"), "")
        val document = parser.clean(cleanedText)
        handleTags(document)
        val raw = contentBuilder.toString()
        val builder = AnnotatedString.Builder(raw)
        // Styles are applied over the untrimmed text because node offsets refer to it; the trim
        // runs afterwards on the styled string.
        rootElement?.render(builder)
        annotatedResult = builder.toAnnotatedString().trim() as AnnotatedString
        return annotatedResult
    }
}
