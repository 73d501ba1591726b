package app.compose

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.core.AppSpacing
import app.theme.AppTheme

/**
 * The title above a section of a list, with optional [trailing] content (e.g. a filter button) at
 * the end of the row. [text] and [title] are two names for the same title.
 */
@Composable
fun SectionHeader(
    modifier: Modifier = Modifier,
    text: String? = null,
    title: String? = text,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = AppSpacing.horizontal)
            .padding(top = AppSpacing.large, bottom = AppSpacing.medium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title.orEmpty(),
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.sectionTitle,
            style = AppTheme.typography.subtitle
        )
        trailing?.invoke(this)
    }
}
