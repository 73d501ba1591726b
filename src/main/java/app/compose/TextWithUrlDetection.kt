/*
 * Renders text with tappable web links. An annotated string is built per text and link colour:
 * each match of the platform's web address pattern gets an underlined link style plus a tagged
 * annotation holding the matched text. A tap looks up the annotation at the tapped offset and
 * opens it with the platform URI handler.
 */
package app.compose

import android.util.Patterns
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.graphics.takeOrElse
import app.theme.AppTheme
import app.util.ensureHttpScheme

/**
 * Tag shared by the annotations written below and the lookup on tap; both must use the same value.
 */
private const val URL_TAG = "url"

/**
 * Plain [text] in which web addresses are underlined links; tapping one opens it.
 */
@Composable
fun TextWithUrlDetection(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
) {
    val uriHandler = LocalUriHandler.current
    val linkColor = AppTheme.colors.accent
    // Keyed on text and link colour, so the pattern scan reruns only when either changes.
    val annotated = remember(text, linkColor) {
        buildAnnotatedString {
            append(text)
            val matcher = Patterns.WEB_URL.matcher(text)
            while (matcher.find()) {
                addStyle(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline), matcher.start(), matcher.end())
                // The annotation spans exactly the styled range, so a tap anywhere on the
                // underlined part finds it.
                addStringAnnotation(URL_TAG, matcher.group(), matcher.start(), matcher.end())
            }
        }
    }
    // ClickableText takes no separate colour, so an unspecified style colour falls back to the
    // local content colour before being put into the style.
    val color = style.color.takeOrElse { LocalContentColor.current }
    ClickableText(
        text = annotated,
        modifier = modifier,
        style = style.copy(color = color),
        maxLines = maxLines,
        overflow = overflow,
    ) { offset ->
        annotated.getStringAnnotations(URL_TAG, offset, offset).firstOrNull()?.let {
            // A tap outside every link finds no annotation and does nothing.
            uriHandler.openUri(it.item.ensureHttpScheme())
        }
    }
}
