/*
 * Compose building blocks for a bottom sheet: a grab handle, a tappable icon-and-label row, and a
 * host that shows composable content inside an EdgeToEdgeBottomSheetDialog. showBottomSheetDialog
 * builds the dialog and its ComposeView once per host view and density, wires them to the caller's
 * composition and view-tree owners, shows the dialog when the call enters composition, and
 * dismisses it and frees the inner composition when the call leaves.
 */
package app.compose

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCompositionContext
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import app.theme.AppTheme

/**
 * Draws a 24 by 3 dp grey pill centred across the full width, with 10 dp above and below.
 */
@Composable
fun drawHandleBar() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .width(24.dp)
                .height(3.dp)
                .background(Color(0xFFA1A1A1), CircleShape)
        )
    }
}

@Composable
fun drawSheetRow(
    @DrawableRes icon: Int,
    @StringRes textRes: Int,
    onClick: () -> Unit
) {
    // Because clickable comes before padding, the padded area is part of the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 20.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null description keeps the icon out of accessibility; the label carries the meaning.
        Image(painter = painterResource(icon), contentDescription = null)
        Spacer(modifier = Modifier.width(20.dp))
        Text(
            text = stringResource(textRes),
            style = AppTheme.typography.regular.copy(
                fontSize = 18.sp
            )
        )
    }
}

@Composable
fun showBottomSheetDialog(
    onCreated: (EdgeToEdgeBottomSheetDialog) -> Unit = {},
    onDismissRequest: () -> Unit,
    content: @Composable () -> Unit
) {
    val view = LocalView.current
    val density = LocalDensity.current
    val parentComposition = rememberCompositionContext()
    // The ComposeView is built once inside remember, so it reads through this state to always
    // render the latest content lambda.
    val currentContent by rememberUpdatedState(content)
    // Set only when remember runs, which is the same pass in which the effect keyed on that dialog
    // starts, so dispose reads the ComposeView paired with its dialog.
    lateinit var dialogLayout: ComposeView
    // A change to view or density builds a new dialog, and the effect below then dismisses the old
    // one.
    val dialog = remember(view, density) {
        val dialog = EdgeToEdgeBottomSheetDialog(view.context)
        dialogLayout = ComposeView(view.context).apply {
            // Lets CompositionLocals such as the theme reach the dialog content.
            setParentCompositionContext(parentComposition)
            setContent { currentContent() }
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool)
        }
        dialog.apply {
            setContentView(dialogLayout)
            // The dialog window is its own view tree without these owners, so they are taken from
            // the host view.
            dialogLayout.setViewTreeLifecycleOwner(view.findViewTreeLifecycleOwner())
            dialogLayout.setViewTreeViewModelStoreOwner(view.findViewTreeViewModelStoreOwner())
            dialogLayout.setViewTreeSavedStateRegistryOwner(view.findViewTreeSavedStateRegistryOwner())
            // Also fires when dispose below calls dismiss().
            setOnDismissListener { onDismissRequest() }
        }
        // Runs once per dialog, after setup and before show.
        onCreated(dialog)
        dialog
    }

    DisposableEffect(dialog) {
        dialog.show()
        object : DisposableEffectResult {
            override fun dispose() {
                dialog.dismiss()
                dialogLayout.disposeComposition()
            }
        }
    }
}
