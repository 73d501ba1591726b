package dating.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

object ReportComposables {
    /**
     * Content of the report button. The label is resolved on every composition.
     */
    val buttonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(Strings.reportButton))
    }
}
