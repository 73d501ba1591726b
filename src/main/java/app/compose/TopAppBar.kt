/*
 * Composables that draw a flat Material top app bar, either alone or stacked under a status-bar
 * background with a soft drop shadow. ZMTopAppBarAndStatusBar turns a boolean into a shadow
 * strength and delegates to ZMTopAppBarAndStatusBarWithPartShadow. That composable places
 * StatusBarBackground above ZMTopAppBar in one shadowed column. The defaults chain together:
 * darkIcons comes from the container's luminance, and contentColor comes from the container color
 * and darkIcons.
 */
package app.compose

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import app.theme.AppTheme
import app.util.drawColoredShadow
import kotlin.math.max
import kotlin.math.min

@Composable
fun ZMTopAppBar(
    modifier: Modifier = Modifier,
    title: @Composable () -> Unit = {},
    navigationIcon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    containerColor: Color = AppTheme.colors.appBarBackground,
    darkIcons: Boolean = defaultStatusBarIconsDark(containerColor),
    contentColor: Color = defaultContentColorFor(
        containerColor = containerColor,
        darkIcons = darkIcons
    )
) {
    // Runs on each composition, with the icon style chosen before the bar content is laid out.
    StatusBarColor(darkIcons)

    // Only the content color animates when it changes; the container color is passed straight
    // through as backgroundColor.
    val animatedContentColor by animateColorAsState(
        targetValue = contentColor,
        label = "TopAppBar content color"
    )

    Box(Modifier.fillMaxWidth()) {
        // Elevation is 0, so the Material bar casts no shadow of its own; any depth comes from
        // partShadow in the column wrapper.
        androidx.compose.material.TopAppBar(
            title = {
                ProvideTextStyle(AppTheme.typography.appBarTitle.copy(color = LocalContentColor.current)) {
                    // The title style's color is read from LocalContentColor, so inside the bar it
                    // follows the animated content color.
                    title()
                }
            },
            modifier = modifier,
            navigationIcon = navigationIcon,
            actions = {
                CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.high) {
                    // Actions are forced to full content alpha instead of inheriting a dimmer one.
                    actions()
                }
            },
            backgroundColor = containerColor,
            contentColor = animatedContentColor,
            elevation = 0.dp
        )
    }
}

@Composable
fun ZMTopAppBarAndStatusBar(
    modifier: Modifier = Modifier,
    title: @Composable () -> Unit = {},
    navigationIcon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    containerColor: Color = AppTheme.colors.appBarBackground,
    darkIcons: Boolean = defaultStatusBarIconsDark(containerColor),
    contentColor: Color = defaultContentColorFor(
        containerColor = containerColor,
        darkIcons = darkIcons
    ),
    statusBarIconsDark: Boolean = true
) {
    // statusBarIconsDark only picks the shadow strength, 1f (full) or 0f (none); the icon style
    // still comes from darkIcons.
    ZMTopAppBarAndStatusBarWithPartShadow(
        modifier = modifier,
        title = title,
        navigationIcon = navigationIcon,
        actions = actions,
        containerColor = containerColor,
        darkIcons = darkIcons,
        contentColor = contentColor,
        shadowAlpha = if (statusBarIconsDark) 1f else 0f
    )
}

@Composable
fun ZMTopAppBarAndStatusBarWithPartShadow(
    modifier: Modifier = Modifier,
    title: @Composable () -> Unit = {},
    navigationIcon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    containerColor: Color = AppTheme.colors.appBarBackground,
    darkIcons: Boolean = defaultStatusBarIconsDark(containerColor),
    contentColor: Color = defaultContentColorFor(
        containerColor = containerColor,
        darkIcons = darkIcons
    ),

    // 0f is no shadow applied, 1f is full shadow applied
    shadowAlpha: Float = 1F
) {
    // the high z-index keeps the shadow drawn above the content below the bar
    Column(modifier.fillMaxWidth().zIndex(9999f).partShadow(shadowAlpha)) {
        // Composed first, so the status bar background sits above the app bar, and both share
        // containerColor.
        StatusBarBackground(containerColor)
        // The caller's modifier is not forwarded here; it applies only to the enclosing column.
        ZMTopAppBar(
            title = title,
            navigationIcon = navigationIcon,
            actions = actions,
            containerColor = containerColor, darkIcons = darkIcons, contentColor = contentColor
        )
    }
}

@Composable
private fun defaultContentColorFor(containerColor: Color, darkIcons: Boolean): Color {
    val colors = AppTheme.colors
    // An Unspecified container falls back to the theme's bar background. Alpha is forced to 1, so
    // a half-transparent container gets the content color of its opaque form.
    val baseColor = containerColor.takeIf { it != Color.Unspecified }?.copy(alpha = 1f)
        ?: AppTheme.colors.appBarBackground
    var color = colors.contentColorFor(baseColor)
    // In a dark theme without dark icons, the content is forced to white whatever contentColorFor
    // returned.
    if (AppTheme.colors.isDark && !darkIcons) {
        color = Color.White
    }
    return color
}

@Composable
private fun defaultStatusBarIconsDark(containerColor: Color): Boolean {
    // This is true for a light container (luminance above 0.5), under either theme.
    return containerColor.luminance() > 0.5f
}

fun Modifier.partShadow(shadowAlpha: Float): Modifier {
    // shadowAlpha is clamped to the range 0 to 1 and then scaled by 0.2. For example, 1.5 gives
    // 0.2, 0.5 gives 0.1, and -1 gives 0. Any positive value flips the shadow vertically.
    return drawColoredShadow(
        alpha = 0.2f * min(1F, max(0F, shadowAlpha)),
        shadowRadius = 12.dp,
        shadowOffsetY = 2.dp,
        flipVertically = shadowAlpha > 0f,
        shadowColor = Color.Black
    )
}
