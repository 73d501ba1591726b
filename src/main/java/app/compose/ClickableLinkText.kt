package app.compose

import androidx.compose.foundation.text.BasicText
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.TextStyle

/**
 * [text] in which some parts are links: each run of character offsets for which [isClickable] is
 * true becomes a link, and a tap on it (or an accessibility service's click on the link) passes
 * the run's first offset to [onClick]. Taps elsewhere go to the enclosing element, e.g. the row
 * of a labelled checkbox.
 */
@Composable
fun ClickableLinkText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    isClickable: (Int) -> Boolean,
    onClick: (Int) -> Unit,
) {
    val color = style.color.takeOrElse { LocalContentColor.current }
    val currentOnClick by rememberUpdatedState(onClick)
    val linked = remember(text) {
        val builder = AnnotatedString.Builder(text)
        var start = -1
        for (offset in 0..text.length) {
            val link = offset < text.length && isClickable(offset)
            if (link && start < 0) start = offset
            if (!link && start >= 0) {
                val first = start
                builder.addLink(LinkAnnotation.Clickable("link$first") { currentOnClick(first) }, first, offset)
                start = -1
            }
        }
        builder.toAnnotatedString()
    }
    BasicText(text = linked, modifier = modifier, style = style.copy(color = color))
}
