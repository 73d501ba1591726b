package personal.groups

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.R

/**
 * Composable lambdas used by the personal group edit screen view.
 */
object PersonalGroupEditSingletons {

    /**
     * Shows the label text of the personal group edit screen.
     */
    val labelLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.personal_group_edit_label))
    }
}
