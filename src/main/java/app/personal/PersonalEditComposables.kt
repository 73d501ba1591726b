/*
 * Holds composable lambdas that show the localized cancel and save labels as plain text.
 */
package app.personal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

object PersonalEditComposables {
    val cancelButton: @Composable () -> Unit = {
        val footerText = stringResource(Strings.cancelLabel)

        Text(
            text = footerText
        )
    }

    /**
     * Unlike cancelButton, this is a RowScope extension, so it can be invoked only inside a
     * Row-like scope.
     */
    val saveButton: @Composable RowScope.() -> Unit = {
        val footerText = stringResource(Strings.saveLabel)

        Text(
            text = footerText
        )
    }
}
