/*
 * Holds ready-made composable lambdas for list cells: a chevron for row content and a small badge
 * label for column content. Because they are values on an object, each lambda is created once and
 * every caller receives that same instance.
 */
package app.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.Strings
import app.theme.AppTheme

object ListCellComposables {
    val cellLambda1: @Composable RowScope.() -> Unit = { DefaultListCellChevron() }

    /**
     * The badge text comes from a string resource and sits in a rounded box with the surface
     * color. The 8sp bold caption style and maxLines of 1 keep it to one compact line.
     */
    val cellLambda2: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(Strings.listCellBadge),
            modifier = Modifier
                .background(
                    color = AppTheme.colors.surface,
                    shape = RoundedCornerShape(4.dp)
                )
                .padding(horizontal = 8.dp, vertical = 4.dp),
            color = AppTheme.colors.onSurface,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = AppTheme.typography.caption.copy(fontSize = 8.sp, fontWeight = FontWeight.Bold)
        )
    }
}
