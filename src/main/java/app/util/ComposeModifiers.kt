package app.util

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalAutofillTree
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.core.AppSpacing
import kotlinx.coroutines.delay

/**
 * Applies [block] to this modifier only when [condition] is true.
 */
fun Modifier.conditional(condition: Boolean, block: Modifier.() -> Modifier): Modifier =
    if (condition) block() else this

/**
 * Runs [block] with the current density, for dp/px/sp conversions inside a composition.
 */
@Composable
fun <T> withDensity(block: Density.() -> T): T = with(LocalDensity.current, block)

/**
 * The edge of an element that casts a shadow.
 */
enum class ShadowGravity {
    TOP,
    BOTTOM
}

/**
 * A soft shadow along one edge of the element only, as for the first and last cell of a card-like
 * group of list cells.
 */
fun Modifier.shadowWithGravity(gravity: ShadowGravity): Modifier = drawBehind {
    val blur = 6.dp.toPx()
    val reach = blur * 3
    // Only the strip outside the given edge is drawn, so neighbouring cells get no shadow between
    // them.
    val top = if (gravity == ShadowGravity.BOTTOM) size.height else -reach
    val bottom = if (gravity == ShadowGravity.BOTTOM) size.height + reach else 0f
    drawIntoCanvas { canvas ->
        val paint = shadowPaint(Color.Black.copy(alpha = 0.08f), blur, 0f, 0f)
        canvas.save()
        canvas.clipRect(-reach, top, size.width + reach, bottom, ClipOp.Intersect)
        canvas.drawRect(0f, 0f, size.width, size.height, paint)
        canvas.restore()
    }
}

/**
 * Draws a blurred shadow of [color] at [alpha] behind the element: a rounded rectangle with
 * [borderRadius], grown by [spread], moved by [offsetX]/[offsetY], or the shape [drawShape] draws
 * with the given paint. With [flipVertically] only the part below the element's bottom edge is
 * drawn, as for a bar at the top of the screen. [shadowColor], [shadowOffsetY], [y], [blurRadius]
 * and [bottomBlur] are other names some screens use for the colour, offset and blur.
 */
fun Modifier.drawColoredShadow(
    color: Color = Color.Black,
    alpha: Float = 0.2f,
    borderRadius: Dp = 0.dp,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    shadowRadius: Dp = 8.dp,
    spread: Dp = 0.dp,
    flipVertically: Boolean = false,
    shadowColor: Color = color,
    shadowOffsetY: Dp = offsetY,
    y: Dp = shadowOffsetY,
    blurRadius: Dp = shadowRadius,
    bottomBlur: Dp = blurRadius,
    drawShape: (DrawScope.(Canvas, Paint) -> Unit)? = null,
): Modifier = drawBehind {
    val blur = bottomBlur.toPx()
    val paint = shadowPaint(shadowColor.copy(alpha = alpha), blur, offsetX.toPx(), y.toPx())
    drawIntoCanvas { canvas ->
        if (flipVertically) {
            val reach = blur * 3 + y.toPx().coerceAtLeast(0f)
            canvas.save()
            canvas.clipRect(-reach, size.height, size.width + reach, size.height + reach, ClipOp.Intersect)
        }
        if (drawShape != null) {
            drawShape(canvas, paint)
        } else {
            val grow = spread.toPx()
            val radius = borderRadius.toPx()
            canvas.drawRoundRect(-grow, -grow, size.width + grow, size.height + grow, radius, radius, paint)
        }
        if (flipVertically) {
            canvas.restore()
        }
    }
}

/**
 * Blurred shadow of [color] behind the element; see [drawColoredShadow]. [cornerRadius] and
 * [blurRadius] are other names for [borderRadius] and [shadowRadius].
 */
fun Modifier.coloredShadow(
    color: Color = Color.Black,
    alpha: Float = 0.2f,
    borderRadius: Dp = 0.dp,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    shadowRadius: Dp = 8.dp,
    cornerRadius: Dp = borderRadius,
    blurRadius: Dp = shadowRadius,
): Modifier = drawColoredShadow(
    color = color,
    alpha = alpha,
    borderRadius = cornerRadius,
    offsetX = offsetX,
    offsetY = offsetY,
    shadowRadius = blurRadius
)

/**
 * A black shadow falling slightly below the element; see [drawColoredShadow].
 */
fun Modifier.dropShadow(
    alpha: Float = 0.1f,
    cornerRadius: Dp = 0.dp,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 2.dp,
    blurRadius: Dp = 8.dp,
): Modifier = drawColoredShadow(
    alpha = alpha,
    borderRadius = cornerRadius,
    offsetX = offsetX,
    offsetY = offsetY,
    shadowRadius = blurRadius
)

private fun shadowPaint(color: Color, blur: Float, dx: Float, dy: Float): Paint {
    val paint = Paint()
    // The shape itself is transparent; only its shadow layer shows.
    paint.asFrameworkPaint().apply {
        this.color = android.graphics.Color.TRANSPARENT
        setShadowLayer(blur, dx, dy, color.toArgb())
    }
    return paint
}

/**
 * Makes the element clickable with a ripple, [bounded] to it or a circle of [radius] around its
 * centre. A null [indication] gives no ripple at all. The other parameters are other names some
 * screens use: [rippleRadius] and [iconSize] for [radius], [circle] and [rippleBounded] for
 * [bounded], and [rippleEnabled] = false for no ripple.
 */
fun Modifier.clickableRipple(
    bounded: Boolean = true,
    enabled: Boolean = true,
    radius: Dp = Dp.Unspecified,
    rippleRadius: Dp = radius,
    iconSize: Dp = rippleRadius,
    circle: Boolean = bounded,
    rippleBounded: Boolean = circle,
    rippleEnabled: Boolean = true,
    indication: Indication? = if (rippleEnabled) ripple(bounded = rippleBounded, radius = iconSize) else null,
    onClick: () -> Unit,
): Modifier = clickable(
    interactionSource = null,
    indication = indication,
    enabled = enabled,
    onClick = onClick
)

/**
 * Bottom padding as high as the part of the keyboard that covers this element, so its content can
 * scroll clear of the keyboard. An element that ends above the keyboard gets no padding.
 */
fun Modifier.paddingBottomImeComparedToWindow(): Modifier = composed {
    val density = LocalDensity.current
    val imeBottom = WindowInsets.ime.getBottom(density)
    // Distance in pixels from this element's bottom edge to the bottom of the window.
    var distanceToWindowBottom by remember { mutableIntStateOf(0) }
    val covered = (imeBottom - distanceToWindowBottom).coerceAtLeast(0)
    this
        .onGloballyPositioned { coordinates ->
            val windowHeight = coordinates.findRootCoordinates().size.height
            distanceToWindowBottom = (windowHeight - coordinates.boundsInWindow().bottom).toInt().coerceAtLeast(0)
        }
        .padding(bottom = with(density) { covered.toDp() })
}

/**
 * Offers the system's autofill for [autofillTypes] while the element has focus; a filled value is
 * passed to [onFill].
 */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.autofill(autofillTypes: List<AutofillType>, onFill: (String) -> Unit): Modifier = composed {
    val autofill = LocalAutofill.current
    val autofillNode = remember(autofillTypes) { AutofillNode(autofillTypes = autofillTypes, onFill = onFill) }
    LocalAutofillTree.current += autofillNode
    this
        .onGloballyPositioned { autofillNode.boundingBox = it.boundsInWindow() }
        .onFocusChanged { focusState ->
            autofill?.run {
                if (focusState.isFocused) {
                    requestAutofillForNode(autofillNode)
                } else {
                    cancelAutofillForNode(autofillNode)
                }
            }
        }
}

/**
 * The screen's horizontal margins; [start] replaces the left one.
 */
fun Modifier.screenPadding(start: Dp = AppSpacing.screenPadding): Modifier =
    padding(start = start, end = AppSpacing.screenPadding)

/**
 * Sizes the element to its content.
 */
fun Modifier.sizeToFit(): Modifier = wrapContentSize()

/**
 * The largest size with the proportions of [intrinsicSize] that fits in [width] x [height]. An
 * unknown or empty intrinsic size fills the whole area.
 */
fun sizeToFit(intrinsicSize: Size, width: Float, height: Float): Size {
    if (intrinsicSize == Size.Unspecified || intrinsicSize.width <= 0f || intrinsicSize.height <= 0f) {
        return Size(width, height)
    }
    val scale = minOf(width / intrinsicSize.width, height / intrinsicSize.height)
    return Size(intrinsicSize.width * scale, intrinsicSize.height * scale)
}

/**
 * Makes the element at least as wide as it is high, content centred, so a background with a
 * circle shape is a circle for short content (a one-digit badge) and a pill for longer content.
 */
fun Modifier.circleLayout(): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    val width = maxOf(placeable.width, placeable.height)
    layout(width, placeable.height) {
        placeable.placeRelative((width - placeable.width) / 2, 0)
    }
}

/**
 * Takes every touch on the element, so nothing below it (as under an overlay) can be tapped.
 */
fun Modifier.disableClickThrough(): Modifier = pointerInput(Unit) {
    awaitPointerEventScope {
        while (true) {
            awaitPointerEvent().changes.forEach { it.consume() }
        }
    }
}

/**
 * Scrolls a focused element into view once the keyboard has finished opening, so a field the
 * keyboard would cover stays visible.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
fun Modifier.bringIntoViewAfterImeAnimation(): Modifier = composed {
    val requester = remember { BringIntoViewRequester() }
    var focused by remember { mutableStateOf(false) }
    val imeVisible = WindowInsets.isImeVisible
    LaunchedEffect(focused, imeVisible) {
        if (focused && imeVisible) {
            // The keyboard animation takes about this long; the layout is final after it.
            delay(300)
            requester.bringIntoView()
        }
    }
    this
        .bringIntoViewRequester(requester)
        .onFocusChanged { focused = it.isFocused }
}
