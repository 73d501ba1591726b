package app.util

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/**
 * Bottom padding as high as the bottom of [insets] (the navigation bar when null). With [extraBottomPadding] the element is not
 * padded: the height goes into that state instead, so a list can add it to its content padding and
 * still draw behind the insets.
 */
fun Modifier.paddingBottomInsets(
    insets: WindowInsets? = null,
    extraBottomPadding: MutableState<Dp>? = null,
): Modifier = composed {
    val insets = insets ?: WindowInsets.navigationBars
    if (extraBottomPadding == null) {
        windowInsetsPadding(insets.only(WindowInsetsSides.Bottom))
    } else {
        val density = LocalDensity.current
        val bottom = with(density) { insets.getBottom(density).toDp() }
        SideEffect { extraBottomPadding.value = bottom }
        this
    }
}

/**
 * Bottom padding as high as the navigation bar.
 */
fun Modifier.paddingBottomNavBars(): Modifier = paddingBottomInsets()

/**
 * Bottom padding as high as the navigation bar or, when it is open, the keyboard; see
 * [paddingBottomInsets] for [extraBottomPadding].
 */
fun Modifier.paddingBottomNavBarsWithIme(extraBottomPadding: MutableState<Dp>? = null): Modifier = composed {
    paddingBottomInsets(WindowInsets.navigationBars.union(WindowInsets.ime), extraBottomPadding)
}

/**
 * Puts into [extraBottomPadding] the part of the navigation bar or keyboard that covers this
 * element; an element that ends above them gets 0. The element itself is not padded.
 */
fun Modifier.paddingBottomNavBarsWithImeComparedToWindow(extraBottomPadding: MutableState<Dp>): Modifier = composed {
    val density = LocalDensity.current
    val insetBottom = WindowInsets.navigationBars.union(WindowInsets.ime).getBottom(density)
    // Distance in pixels from this element's bottom edge to the bottom of the window.
    var distanceToWindowBottom by remember { mutableIntStateOf(0) }
    val covered = with(density) { (insetBottom - distanceToWindowBottom).coerceAtLeast(0).toDp() }
    SideEffect { extraBottomPadding.value = covered }
    onGloballyPositioned { coordinates ->
        val windowHeight = coordinates.findRootCoordinates().size.height
        distanceToWindowBottom = (windowHeight - coordinates.boundsInWindow().bottom).toInt().coerceAtLeast(0)
    }
}
