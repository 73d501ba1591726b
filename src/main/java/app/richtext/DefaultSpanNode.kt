/*
 * A SpanNode whose font weight defaults to bold, so building it with only a tag gives bold text;
 * the other font settings default to null and stay unset.
 */
package app.richtext

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import org.htmlcleaner.TagNode

open class DefaultSpanNode(
    node: TagNode,
    fontWeight: FontWeight = FontWeight.Bold,
    fontStyle: FontStyle? = null,
    fontSize: TextUnit? = null,
    fontFamily: FontFamily? = null,
) : SpanNode(
    node = node,
    fontWeight = fontWeight,
    fontStyle = fontStyle,
    fontSize = fontSize,
    fontFamily = fontFamily
)
