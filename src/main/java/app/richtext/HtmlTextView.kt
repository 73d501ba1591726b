/*
 * Draws an annotated string in the paragraph style and turns taps into link opens. The latest text
 * layout is kept in state. A tap position is mapped through that layout to a character offset, and
 * a "URL" annotation covering that offset is opened.
 */
package app.richtext

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import app.theme.AppTheme
import app.util.openUrl

/**
 * Text rendered from HTML by [HtmlRenderer]. Tapping a link (a "URL" annotation) opens it.
 */
@Composable
fun HtmlText(
    modifier: Modifier = Modifier,
    text: AnnotatedString,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    inlineContent: Map<String, InlineTextContent> = emptyMap(),
) {
    // Read during composition, because the gesture lambda below is not composable and cannot read
    // a CompositionLocal.
    val uriHandler = LocalUriHandler.current
    // Null before the first layout; taps made then are ignored.
    var layoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }
    Text(
        text = text,
        modifier = modifier.pointerInput(text) {
            detectTapGestures { position ->
                val offset = layoutResult?.getOffsetForPosition(position) ?: return@detectTapGestures
                // A collapsed range at the tapped offset finds the annotations around that
                // character; if several overlap, the first one wins.
                text.getStringAnnotations("URL", offset, offset).firstOrNull()?.let {
                    // The item is the href that LinkElement stored under the "URL" tag.
                    uriHandler.openUrl(it.item)
                }
            }
        },
        color = color,
        textAlign = textAlign,
        overflow = overflow,
        maxLines = maxLines,
        inlineContent = inlineContent,
        onTextLayout = { layoutResult = it },
        style = AppTheme.typography.paragraph
    )
}
