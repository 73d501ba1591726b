/*
 * Renders an underlined node. It notifies its ancestors, adds an underline decoration over the
 * range that applyAttributes gives, then lets the base class render the content.
 */
package app.richtext

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration
import org.htmlcleaner.TagNode

open class UnderlineElement(
    node: TagNode,
) : StyledNode(node) {
    override fun render(stringBuilder: AnnotatedString.Builder) {
        parent?.notifyAncestors(this)
        applyAttributes(stringBuilder) { sb, s, e ->
            sb.addStyle(SpanStyle(textDecoration = TextDecoration.Underline), s, e)
        }
        super.render(stringBuilder)
    }
}
