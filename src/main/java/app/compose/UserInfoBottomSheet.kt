/*
 * Shows a bottom sheet dialog holding an optional title and optional body text about a user,
 * padded clear of the navigation bar.
 */
package app.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.core.AppSpacing
import app.theme.AppTheme

/**
 * A bottom sheet with a [title] and a [text] about a user; empty parts are left out. Dismissing it
 * calls [onDismissRequest].
 */
@Composable
fun UserInfoBottomSheet(
    onDismissRequest: () -> Unit,
    title: String?,
    text: String?,
) {
    showBottomSheetDialog(onDismissRequest = onDismissRequest) {
        // navigationBarsPadding keeps the text above the system navigation bar at the bottom of
        // the sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = AppSpacing.horizontal, vertical = AppSpacing.vertical)
        ) {
            // A null or empty title is skipped entirely, so the body then becomes the first line.
            if (!title.isNullOrEmpty()) {
                Text(text = title, style = AppTheme.typography.title)
            }
            if (!text.isNullOrEmpty()) {
                // The top padding separates the body from the title; with no title, the body still
                // starts 10 dp down.
                Text(text = text, modifier = Modifier.padding(top = 10.dp), style = AppTheme.typography.body)
            }
        }
    }
}
