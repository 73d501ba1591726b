/*
 * Tree node pairing an HTML tag with a character range: addChild links parent and child, render
 * walks children depth-first in insertion order, and applyAttributes gives subclasses that range
 * clipped to the builder.
 */
package app.richtext

import androidx.compose.ui.text.AnnotatedString
import org.htmlcleaner.TagNode

open class StyledNode(
    val node: TagNode,
) {
    open var start: Int = 0
    open var end: Int = 0
    open var parent: StyledNode? = null
    open val children: MutableList<StyledNode> = mutableListOf()

    private val classNames: List<String> by lazy {
        node.getAttributeByName("class")?.split(" ") ?: emptyList()
    }

    open fun render(stringBuilder: AnnotatedString.Builder) {
        children.forEach { child ->
            child.render(stringBuilder)
        }
    }

    open fun addChild(attribute: StyledNode) {
        attribute.parent = this
        children.add(attribute)
    }

    /**
     * Parsed once, on first access.
     */
    val styleMap: HashMap<String, String> by lazy {
        parseStyle()
    }

    fun parseStyle(): HashMap<String, String> {
        val styleMap: HashMap<String, String> = hashMapOf()
        node.getAttributeByName("style")?.let { styleString ->
            styleString.split(';').forEach { rule ->
                rule.split(':', limit = 2).let {
                    // "color: red; font-size:12px" gives color→red and font-size→12px; segments
                    // without a colon are dropped, and a repeated key keeps its last value.
                    if (it.size == 2) {
                        styleMap[it[0].trim()] = it[1].trim()
                    }
                }
            }
        }
        return styleMap
    }

    /**
     * Passes the notification up to the root; the base class does nothing else with it.
     */
    open fun notifyAncestors(attribute: StyledNode) {
        parent?.notifyAncestors(attribute)
    }

    // Runs setAttributes over this node's range, with the end clipped to the builder's length.
    open fun applyAttributes(
        stringBuilder: AnnotatedString.Builder,
        setAttributes: (AnnotatedString.Builder, Int, Int) -> Unit,
    ) {
        // Empty or inverted ranges add nothing.
        if (start >= end) return
        // Start 3 and end 10 on a builder of length 7 style 3 to 7.
        setAttributes(stringBuilder, start, if (end > stringBuilder.length) stringBuilder.length else end)
    }

}
