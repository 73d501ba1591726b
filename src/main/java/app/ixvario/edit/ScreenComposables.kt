/*
 * Holds a composable that shows the detail label string as a single Text.
 */
package app.ixvario.edit

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.material.Text
import app.resources.Strings

object ScreenComposables {

    val detailContent: @Composable () -> Unit = {
        Text(stringResource(Strings.detailLabel))
    }

}
