/*
 * Draws a full-width row, padded 15 dp, with a progress spinner centred in it and coloured from
 * the app theme's progress indicator colour.
 */
package nl.fentevex.base.screens.base

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppTheme

@Composable
fun LoadMoreView() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(15.dp),
        contentAlignment = Alignment.Center
    ) {
        // Indeterminate, as no progress value is passed.
        CircularProgressIndicator(
            color = AppTheme.colors.progressIndicator
        )
    }
}
