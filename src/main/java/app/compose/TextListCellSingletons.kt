/*
 * Holds one shared composable row slot that draws the list icon tinted with the theme's secondary
 * text color.
 */
package app.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import app.resources.IconIds
import app.theme.AppTheme

object TextListCellSingletons {
    /**
     * Created once inside the object, so every caller passes the same lambda instance on each
     * recomposition instead of allocating a new one.
     */
    val textListCellLambda: @Composable (RowScope.() -> Unit) = {
        Image(
            painter = painterResource(IconIds.listIcon),
            colorFilter = ColorFilter.tint(AppTheme.colors.textSecondary),
            contentDescription = null
        )
    }
}
