/*
 * Renders a superscript node. It notifies its ancestors, raises its range with a superscript
 * baseline shift at a reduced size, and then renders the content through the base class.
 */
package app.richtext

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.unit.em
import org.htmlcleaner.TagNode

/**
 * Text raised above the baseline at a smaller size.
 */
open class SuperscriptElement(
    node: TagNode,
) : StyledNode(node) {
    override fun render(stringBuilder: AnnotatedString.Builder) {
        parent?.notifyAncestors(this)
        // 0.75.em is three quarters of the enclosing font size, so 20sp text becomes 15sp.
        applyAttributes(stringBuilder) { sb, s, e ->
            sb.addStyle(SpanStyle(baselineShift = BaselineShift.Superscript, fontSize = 0.75.em), s, e)
        }
        super.render(stringBuilder)
    }
}
