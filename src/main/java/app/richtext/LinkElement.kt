package app.richtext

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import org.htmlcleaner.TagNode

/**
 * An anchor with an absolute href: drawn in [style], with the href as its "URL" annotation.
 */
open class LinkElement(
    node: TagNode,
    val href: String,
    val style: SpanStyle,
) : StyledNode(node) {
    override fun render(stringBuilder: AnnotatedString.Builder) {
        parent?.notifyAncestors(this)
        applyAttributes(stringBuilder) { sb, s, e ->
            sb.addStyle(style, s, e)
            sb.addStringAnnotation("URL", href, s, e)
        }
        super.render(stringBuilder)
    }
}
