package app.login.selection

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The space between the top bar and the selection cards of LoginSelectionView (which adds another
 * 50dp below it).
 */
@Composable
fun LoginSelectionScreenSpacer() {
    Spacer(modifier = Modifier.height(0.dp))
}
