package app.richtext

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.style.TextIndent
import androidx.compose.ui.unit.TextUnit
import org.htmlcleaner.TagNode

/**
 * A list item: its wrapped lines are indented by [indentation], so they line up after the bullet
 * or number.
 */
open class ListItemElement(
    node: TagNode,
    val indentation: TextUnit,
) : StyledNode(node) {
    override fun render(stringBuilder: AnnotatedString.Builder) {
        parent?.notifyAncestors(this)
        applyAttributes(stringBuilder) { sb, s, e ->
            sb.addStyle(ParagraphStyle(textIndent = TextIndent(restLine = indentation)), s, e)
        }
        super.render(stringBuilder)
    }
}
