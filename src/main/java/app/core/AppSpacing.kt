package app.core

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The app's spacings. Screens keep 20dp from the left and right edge and 15dp from the top and
 * bottom; the other values are steps of the same scale (5, 10, 15, 20, 25, 30dp).
 */
object AppSpacing {
    // Scale
    val small: Dp = 5.dp
    val sm: Dp = small
    val medium: Dp = 10.dp
    @get:JvmName("getMediumCapitalised")
    val Medium: Dp = medium
    val md: Dp = 15.dp
    val regular: Dp = 20.dp
    val large: Dp = 25.dp
    val lg: Dp = large
    val extraLarge: Dp = 30.dp

    // Screen edges
    val horizontal: Dp = regular
    val vertical: Dp = md
    val horizontalPadding: Dp = horizontal
    val verticalPadding: Dp = vertical
    val screen: Dp = horizontal
    val screenHorizontal: Dp = horizontal
    @get:JvmName("getScreenHorizontalCapitalised")
    val ScreenHorizontal: Dp = horizontal
    val screenHorizontalPadding: Dp = horizontal
    val screenPadding: Dp = horizontal
    val screenVertical: Dp = vertical
    val start: Dp = horizontal
    val end: Dp = horizontal
    val padding: Dp = horizontal
    val standard: Dp = regular

    /** Space above a screen's first content, below the bars. */
    val top: Dp = 40.dp
    val headerHeight: Dp = regular

    /** Space below a screen's last content, so it can scroll clear of the screen's bottom edge. */
    val screenBottomPadding: Dp = extraLarge
    val scrollableEndContentPadding: Dp = regular
    val bottomInset: Dp = md

    // Sections and lists
    val default: Dp = md
    val sectionPadding: Dp = md
    val sectionVertical: Dp = md
    val spacing: Dp = medium
    val verticalSpacing: Dp = medium
    val itemSpacing: Dp = md
    val cellSpacing: Dp = 7.dp
    val dividerIndent: Dp = horizontal
    val dividerStartIndent: Dp = horizontal
    val listDividerIndent: Dp = horizontal

    // Inputs and buttons
    val inputPadding: Dp = 12.dp
    val inputFieldPadding: Dp = inputPadding
    val fabPaddingHorizontal: Dp = horizontal
    val fabPaddingVertical: Dp = horizontal

    // Image proportions (width / height)
    val imageAspectRatio: Float = 16f / 9f
    val imageHeaderRatio: Float = 3f / 2f

    // Some screens read these through a call.
    fun small(): Dp = small
    fun regular(): Dp = regular
    fun large(): Dp = large
    fun horizontal(): Dp = horizontal
    fun vertical(): Dp = vertical
    fun horizontalPadding(): Dp = horizontalPadding
    fun verticalPadding(): Dp = verticalPadding
    fun padding(): Dp = padding
    fun standard(): Dp = standard
    fun headerHeight(): Dp = headerHeight
}
