/*
 * Keeps the top bar title composable as one shared lambda that shows the localized title string.
 */
package ixvario.changerequests

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.R

internal object ScreenComposableSingletons {
    // top bar title
    val lambda1: @Composable () -> Unit={
                Text(text = stringResource(R.string.CHANGE_REQUESTS_TOPBAR_TITLE))
    }
    
}
