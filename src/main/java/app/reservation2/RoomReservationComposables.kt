/*
 * Holds two fixed composable lambdas, each rendering one localized text label: one for an icon
 * slot and one for a button row.
 */
package app.reservation2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

internal object RoomReservationComposables {
    val iconComposable: @Composable () -> Unit = {
        Text(stringResource(Strings.overviewTitle))
    }

    val buttonComposable: @Composable RowScope.() -> Unit = {
        Text(stringResource(Strings.reserveButton))
    }
}
