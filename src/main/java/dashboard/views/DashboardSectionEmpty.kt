/*
 * Shows a full-width padded box with the given message centred, drawn by `drawEmptyText`, for a
 * dashboard section with no content. When no text is passed, the default empty-section string
 * resource is used.
 */
package dashboard.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.compose.drawEmptyText

@Composable
fun DashboardSectionEmpty(
    text: String = stringResource(R.string.dashboard_section_empty)
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(15.dp),
        contentAlignment = Alignment.Center
    ) {
        drawEmptyText(
            modifier = Modifier.fillMaxWidth(),
            text = text
        )
    }
}
