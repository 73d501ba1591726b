package util

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.request.ImageRequest
import app.util.applyOptions as appApplyOptions
import app.util.dropShadow as appDropShadow
import app.util.drawColoredShadow as appDrawColoredShadow
import app.util.withDensity as appWithDensity

/*
 * The helpers of app.util under the names the dashboard files import.
 */

@Composable
fun <T> withDensity(block: Density.() -> T): T = appWithDensity(block)

fun Modifier.dropShadow(cornerRadius: Dp = 0.dp, offsetY: Dp = 2.dp, blurRadius: Dp = 8.dp): Modifier =
    appDropShadow(cornerRadius = cornerRadius, offsetY = offsetY, blurRadius = blurRadius)

fun Modifier.drawColoredShadow(alpha: Float, offsetX: Dp = 0.dp, blurRadius: Dp = 8.dp, spread: Dp = 0.dp): Modifier =
    appDrawColoredShadow(alpha = alpha, offsetX = offsetX, shadowRadius = blurRadius, spread = spread)

fun ImageRequest.Builder.applyOptions(@DrawableRes res: Int) = appApplyOptions(res)

/**
 * A colour code such as "#FF0000" or "#80FF0000" as a Color, or null when it is empty or does not
 * parse.
 */
fun String.parseColorOrNull(): Color? =
    try {
        Color(android.graphics.Color.parseColor(this))
    } catch (e: RuntimeException) {
        null
    }
