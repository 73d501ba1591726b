/*
 * Colours this node's range with the given color alone, notifying ancestors first and rendering
 * children after the style is added.
 */
package app.richtext

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import org.htmlcleaner.TagNode

open class SizedNode(
    node: TagNode,
    val color: Color,
) : StyledNode(node) {
    override fun render(stringBuilder: AnnotatedString.Builder) {
        parent?.notifyAncestors(this)
        applyAttributes(stringBuilder) { sb, s, e ->
            sb.addStyle(SpanStyle(color = color), s, e)
        }
        super.render(stringBuilder)
    }
}
