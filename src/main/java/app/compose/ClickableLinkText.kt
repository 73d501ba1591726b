package app.compose

import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle

/**
 * [text] in which some parts are links: a tap at a character offset for which [isClickable] is
 * true is passed to [onClick]; taps elsewhere do nothing.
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
    ClickableText(
        text = text,
        modifier = modifier,
        style = style.copy(color = color),
    ) { offset ->
        if (isClickable(offset)) onClick(offset)
    }
}
