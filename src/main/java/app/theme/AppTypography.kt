/*
 * Holds the app's text styles in a data class: the constructor parameters give the default styles,
 * and the getters build further names from them. Later defaults read earlier ones. So buttonSmall,
 * empty and the font families follow whatever h1, button or body the caller passes, unless they
 * are set themselves. LocalTypography supplies a default instance, and AppTheme maps part of it
 * into Material Typography.
 */
package app.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Equality and copy cover only the constructor values; the getters below are derived and are not
 * compared. For example, body is 16sp with lineHeight 1.375em, which is 22sp per line.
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
) {
    // The names below are the ones screens read; each is one of the styles above or a copy of it.
    val headline: TextStyle get() = h1
    val h5: TextStyle get() = h1
    // A new copy is built on each read: h1 at 26sp instead of 21sp.
    val headlineLarge: TextStyle get() = h1.copy(fontSize = 26.sp)
    val title: TextStyle get() = h2
    val appBarTitle: TextStyle get() = h2
    val h6: TextStyle get() = h2
    val titleMedium: TextStyle get() = h3
    val cardTitle: TextStyle get() = h3
    val listTitle: TextStyle get() = h3
    val label: TextStyle get() = h4
    val labelLarge: TextStyle get() = h4.copy(fontSize = 14.sp)
    // h4 at normal instead of medium weight, still 12sp; footnote reads this getter.
    val caption: TextStyle get() = h4.copy(fontWeight = FontWeight.Normal)
    val footnote: TextStyle get() = caption
    val buttonLabel: TextStyle get() = button

    /** [body] at normal weight. */
    val regular: TextStyle get() = body.copy(fontWeight = FontWeight.Normal)
    // regular is body at normal weight: 16sp with the same 22sp line height.
    val body1: TextStyle get() = regular
    val bodyLarge: TextStyle get() = regular
    val paragraph: TextStyle get() = regular
    val menuItem: TextStyle get() = regular
    val link: TextStyle get() = regular.copy(textDecoration = TextDecoration.Underline)
    // Only the size shrinks, so the 1.375em line height now works out to 19.25sp.
    val body2: TextStyle get() = regular.copy(fontSize = 14.sp)
    val bodyMedium: TextStyle get() = body2
    val listSubtitle: TextStyle get() = body2
}
