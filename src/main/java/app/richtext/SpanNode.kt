/*
 * Applies the optional font settings as one SpanStyle over this node's range, then renders
 * children; ancestors are notified before either step.
 */
package app.richtext

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import org.htmlcleaner.TagNode

open class SpanNode(
    node: TagNode,
    val fontWeight: FontWeight? = null,
    val fontStyle: FontStyle? = null,
    val fontSize: TextUnit? = null,
    val fontFamily: FontFamily? = null,
) : StyledNode(node) {
    override fun render(stringBuilder: AnnotatedString.Builder) {
        parent?.notifyAncestors(this)
        // With all four settings null the style would change nothing, so no span is added.
        if (fontWeight != null || fontStyle != null || fontSize != null || fontFamily != null) {
            applyAttributes(stringBuilder) { sb, s, e ->
                sb.addStyle(
                    SpanStyle(
                        fontSize = fontSize ?: TextUnit.Unspecified,
                        fontWeight = fontWeight,
                        fontStyle = fontStyle,
                        fontFamily = fontFamily,
                    ),
                    s,
                    e
                )
            }
        }
        super.render(stringBuilder)
    }
}
