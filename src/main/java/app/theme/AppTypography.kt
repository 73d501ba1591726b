package app.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Later defaults are built from earlier parameters. So buttonSmall is a bold copy of whatever
 * button is passed, and empty is an italic copy of body. Body's 1.375em line height at 16sp gives
 * 22sp. The font-family fallbacks apply only when a supplied style has no family.
 */
data class AppTypography(
    val h1: TextStyle = TextStyle(
        fontSize = 21.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default
    ),
    val h2: TextStyle = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default
    ),
    val h3: TextStyle = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.Default
    ),
    val h4: TextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.Default
    ),
    val subtitle: TextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Default
    ),
    val button: TextStyle = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default
    ),
    val buttonSmall: TextStyle = button.copy(
        fontWeight = FontWeight.Bold
    ),
    val body: TextStyle = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Default,
        lineHeight = 1.375.em
    ),
    val empty: TextStyle = body.copy(
        fontStyle = FontStyle.Italic
    ),
    val defaultFontFamily: FontFamily = body.fontFamily ?: FontFamily.Default,
    val htmlBodyFontFamily: FontFamily = body.fontFamily ?: FontFamily.Default,
    val htmlHeaderFontFamily: FontFamily = h1.fontFamily ?: FontFamily.Default,
    val mapInfoTitleFontRes: Int = 0,
    val mapInfoSubtitleFontRes: Int = 0
)
