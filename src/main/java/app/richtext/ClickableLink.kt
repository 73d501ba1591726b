/*
 * Marks this node's range with its style plus a "clickableLink" annotation holding linkId,
 * notifying ancestors first and rendering children after both are added.
 */
package app.richtext

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import org.htmlcleaner.TagNode

open class ClickableLink(
    node: TagNode,
    val linkId: String,
    val style: SpanStyle,
) : StyledNode(node) {
    override fun render(stringBuilder: AnnotatedString.Builder) {
        parent?.notifyAncestors(this)
        applyAttributes(stringBuilder) { sb, s, e ->
            sb.addStyle(style, s, e)
            sb.addStringAnnotation("clickableLink", linkId, s, e)
        }
        super.render(stringBuilder)
    }
}
