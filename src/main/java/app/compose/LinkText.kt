/*
 * Builds the annotated string once per fullText, linkText and link colour, styles and tags
 * linkText, and lets ClickableLinkText turn the tagged offsets into a link.
 */
package app.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import app.theme.AppTheme

/** [fullText] in which the part [linkText] is a link that calls [onClick]. */
@Composable
fun LinkText(fullText: String, linkText: String, onClick: () -> Unit) {
    val linkColor = AppTheme.colors.link
    val text = remember(fullText, linkText, linkColor) {
        buildAnnotatedString {
            append(fullText)
            // indexOf finds only the first occurrence. For example, "Read the terms" with linkText
            // "terms" gives start 9 and a linked range from 9 until 14. When linkText is absent,
            // nothing is styled or tagged.
            val start = fullText.indexOf(linkText)
            if (start >= 0) {
                addStyle(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline), start, start + linkText.length)
                addStringAnnotation("link", linkText, start, start + linkText.length)
            }
        }
    }
    // The offset ClickableLinkText passes back is ignored, because this text holds at most one
    // link.
    ClickableLinkText(
        text = text,
        isClickable = { offset -> text.getStringAnnotations("link", offset, offset).isNotEmpty() },
        onClick = { onClick() },
    )
}
