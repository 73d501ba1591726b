package app.reservation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

/**
 * Kept as one shared lambda that callers pass as the button's RowScope content.
 */
object ReservationComposables {
    // Content of the button on the room reservation screen
    val buttonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(Strings.reservationButton))
    }
}
