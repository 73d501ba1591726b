/*
 * Holds reusable composable row content that shows the edit button label as text.
 */
package app.almanac.select

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

object EditSingletons {

    val singleton: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(Strings.editButtonLabel),
        )
    }

}
