/*
 * Holds the theme values HtmlRenderer reads: link style for anchors, text size for list indents,
 * and optional header colour and font for headings.
 */
package app.richtext

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

data class HtmlComposeConfig(
    val fontFamily: FontFamily,
    val textColor: Color,
    val linkStyle: SpanStyle,
    val textSize: TextUnit,
    val lineHeight: TextUnit,
    val headerTextColor: Color? = null,
    val headerFontFamily: FontFamily? = null
) {
    companion object {
        /**
         * A mutable shared fallback used when no config is passed; changing it affects only
         * renderers created afterwards.
         */
        var default =
            HtmlComposeConfig(
                FontFamily.Default,
                Color.Unspecified,
                SpanStyle(color = Color.Blue, textDecoration = TextDecoration.Underline),
                16.sp,
                1.2.em
            )
    }
}
