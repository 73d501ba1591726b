/*
 * Draws an on/off switch as a rounded 50x26dp track holding an 18dp round thumb that slides
 * between two pixel offsets. ZMSwitch turns the checked flag into a target offset and keeps an
 * Animatable that animates toward it whenever checked changes. It passes the animated state to
 * ZMSwitchImpl, which paints the track and thumb. The press state comes from the shared
 * interaction source; while it is pressed, the thumb jumps near the track edge instead of
 * following the animation.
 */
package app.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.SwitchColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

private val ThumbSize = 18.dp
private val TrackWidth = 50.dp
private val TrackHeight = 26.dp
/**
 * With a 26dp track and an 18dp thumb, the padding is (26-18)/2 = 4dp, and the travel is 50-18-4 =
 * 28dp, so the checked thumb also leaves a 4dp gap on the right.
 */
private val ThumbPaddingY = (TrackHeight - ThumbSize) / 2
private val ThumbTravel = TrackWidth - ThumbSize - ThumbPaddingY
/**
 * This is the edge gap used while pressed. A press moves the thumb 2dp closer to its edge: 2dp
 * offset when unchecked, 50-18-2 = 30dp when checked.
 */
private val ThumbInset = 2.dp
private val TrackShape = RoundedCornerShape(50)
private val ThumbAnimationSpec = TweenSpec<Float>(durationMillis = 100)

@Composable
fun ZMSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: SwitchColors = ZMSwitchDefaults.colors(),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
) {
    // The edges are converted with the current density on every composition, so a density change
    // re-keys valueToOffset.
    val thumbUnselectedEdgePx = with(LocalDensity.current) { ThumbPaddingY.toPx() }
    val thumbSelectedEdgePx = with(LocalDensity.current) { ThumbTravel.toPx() }
    val valueToOffset = remember(thumbUnselectedEdgePx, thumbSelectedEdgePx) {
        { value: Boolean -> if (value) thumbSelectedEdgePx else thumbUnselectedEdgePx }
    }
    val target = valueToOffset(checked)
    // The Animatable is remembered without keys, so it starts at the first target. Later changes
    // of checked move it only through the effect below.
    val anim = remember { Animatable(target) }
    val animatedThumb = anim.asState()
    val scope = rememberCoroutineScope()
    SideEffect {
        // Only a lower bound is set, at the unchecked edge; the upper bound stays unset.
        anim.updateBounds(thumbUnselectedEdgePx)
    }
    // Because the effect is keyed on checked, it runs on first composition and on each toggle. The
    // launch is skipped when the thumb already sits at the target, as it does on first
    // composition.
    DisposableEffect(checked) {
        if (anim.value != target) scope.launch {
            anim.animateTo(if (checked) thumbSelectedEdgePx else thumbUnselectedEdgePx, ThumbAnimationSpec)
        }
        onDispose {}
    }
    val toggleableModifier =
        if (onCheckedChange != null) {
            // The indication is null, so no ripple is drawn; a press shows only as the thumb shift
            // in ZMSwitchImpl.
            Modifier.toggleable(
                value = checked,
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Switch,
                onValueChange = onCheckedChange
            )
        } else {
            // Without a callback, the switch gets no click handling and no switch role, so it only
            // displays the checked state.
            Modifier
        }

    // Placing wrapContentSize before size keeps the 50x26dp track centered when the caller's
    // modifier makes the box larger.
    Box(
        modifier
            .then(toggleableModifier)
            .wrapContentSize(Alignment.Center)
            .size(TrackWidth, TrackHeight)
    ) {
        ZMSwitchImpl(checked, enabled, colors, animatedThumb, interactionSource)
    }
}

/**
 * Paints the track and thumb in colors chosen by enabled and checked. It reads afterChange, the
 * animated thumb offset in pixels, during composition, so each animation frame recomposes this
 * function.
 */
@Composable
private fun BoxScope.ZMSwitchImpl(
    checked: Boolean,
    enabled: Boolean,
    colors: SwitchColors,
    afterChange: State<Float>,
    interactionSource: InteractionSource
) {
    val trackColor by colors.trackColor(enabled, checked)
    val isPressed by interactionSource.collectIsPressedAsState()
    // While pressed, the thumb rests just inside the track edge instead of following the animation.
    val thumbValue = if (isPressed) {
        with(LocalDensity.current) {
            (if (checked) TrackWidth - ThumbSize - ThumbInset else ThumbInset).toPx()
        }
    } else afterChange.value

    Box(
        Modifier
            .align(Alignment.Center)
            .width(TrackWidth)
            .height(TrackHeight)
            .background(trackColor, TrackShape)
    ) {
        val thumbColor by colors.thumbColor(enabled, checked)
        // The thumb starts at the left edge, is centered vertically, and is shifted right by
        // thumbValue rounded to whole pixels.
        Box(
            Modifier
                .align(Alignment.CenterStart)
                .offset { IntOffset(thumbValue.roundToInt(), 0) }
                .size(ThumbSize)
                .background(thumbColor, CircleShape)
        )
    }
}
