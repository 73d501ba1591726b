package app.ixvario.edit

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import j0.f2_2
import resources.Strings

object ScreenComposables {

    /**
     * Stored as a composable lambda value; callers invoke it inside composition.
     */
    val detailContent: @Composable () -> Unit = {
        f2_2.b(stringResource(Strings.detailLabel))
    }

}
