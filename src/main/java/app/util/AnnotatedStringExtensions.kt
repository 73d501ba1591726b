/*
 * Builds styled text in which one formatted argument becomes a tagged link, and reads that tag
 * back at a tapped character offset. textWithLink formats a string resource, finds the argument's
 * range, styles that range and attaches a string annotation. hasLinkValue and getLinkValue look up
 * the annotation at an index. They default to the tag "clickedLink" and the value "true", which
 * match what textWithLink writes.
 */
package app.util

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import app.theme.AppTheme

fun AnnotatedString.getLinkValue(index: Int, linkAnnotationTag: String): String? {
    // A zero-width range at index matches annotations that cover that position. The item of the
    // first match is returned, or null when nothing matches.
    return getStringAnnotations(
        tag = linkAnnotationTag,
        start = index,
        end = index,
    )
        .firstOrNull()
        ?.item
}

fun AnnotatedString.hasLinkValue(
    index: Int,
    linkAnnotationTag: String = "clickedLink",
    annotationValue: String = "true",
): Boolean {
    return getLinkValue(index, linkAnnotationTag) == annotationValue
}

@Composable
fun AnnotatedString.Builder.textWithArg(@StringRes resId: Int, @StringRes argResId: Int, handleArg: AnnotatedString.Builder.(Int, Int) -> Unit) {
    textWithArg(resId, argText = stringResource(argResId), handleArg)
}

@Composable
fun AnnotatedString.Builder.textWithArg(@StringRes resId: Int, argText: String, handleArg: AnnotatedString.Builder.(Int, Int) -> Unit) {
    val text = stringResource(resId, argText)
    // Range of the inserted argument within the formatted text
    val start = text.indexOf(argText)
    // End is exclusive: with "Help" found at offset 6, end is 10.
    val end = start + argText.length
    append(text)
    handleArg(this, start, end)
}

@Composable
fun AnnotatedString.Builder.textWithLink(
    @StringRes resId: Int,
    @StringRes argResId: Int,
    linkSpanStyle: SpanStyle = SpanStyle(
        color = AppTheme.colors.link,
        fontWeight = FontWeight.Bold,
        textDecoration = TextDecoration.Underline,
    ),
    linkTag: String = "clickedLink",
) {
    textWithArg(resId, argResId, { start, end ->
        addStyle(linkSpanStyle, start, end)
        addStringAnnotation(
            tag = linkTag,
            annotation = "true",
            start = start,
            end = end,
        )
    })
}
